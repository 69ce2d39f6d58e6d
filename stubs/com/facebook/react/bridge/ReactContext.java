// Stand-in for React Native's bridge (the native runtime cannot run here): the context that native
// modules and views share. It holds the modules and view managers created from the app's packages,
// forwards window focus to its listeners, and hands calls to JS modules (such as emitted events) to
// the implementation that whoever plays the JS side registered.
package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;
import com.facebook.react.uimanager.ViewManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactContext extends ContextWrapper {
  private final List<WindowFocusChangeListener> focusListeners = new CopyOnWriteArrayList<>();
  private final HashMap<Class<?>, JavaScriptModule> jsModules = new HashMap<>();
  protected final List<NativeModule> nativeModules = new ArrayList<>();
  protected final List<ViewManager<?>> viewManagers = new ArrayList<>();
  protected volatile boolean hasInstance;

  public ReactContext(Context base) {
    super(base);
  }

  public boolean hasCatalystInstance() {
    return hasInstance;
  }

  public void addWindowFocusChangeListener(WindowFocusChangeListener listener) {
    focusListeners.add(listener);
  }

  public void removeWindowFocusChangeListener(WindowFocusChangeListener listener) {
    focusListeners.remove(listener);
  }

  public void onWindowFocusChange(boolean hasFocus) {
    for (WindowFocusChangeListener listener : focusListeners) listener.onWindowFocusChange(hasFocus);
  }

  public synchronized <T extends JavaScriptModule> void registerJSModule(Class<T> type, T module) {
    jsModules.put(type, module);
  }

  /** Calls to a JS module that nobody registered go nowhere. */
  @SuppressWarnings("unchecked")
  public synchronized <T extends JavaScriptModule> T getJSModule(Class<T> type) {
    JavaScriptModule module = jsModules.get(type);
    if (module == null) {
      module = (JavaScriptModule) java.lang.reflect.Proxy.newProxyInstance(
          type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> null);
    }
    return (T) module;
  }

  public List<NativeModule> getNativeModules() {
    return nativeModules;
  }

  public List<ViewManager<?>> getViewManagers() {
    return viewManagers;
  }

  @SuppressWarnings("unchecked")
  public <T extends NativeModule> T getNativeModule(Class<T> type) {
    for (NativeModule module : nativeModules) if (type.isInstance(module)) return (T) module;
    return null;
  }
}
