// Stand-in for React Native's bridge (the native runtime cannot run here): the application-wide
// ReactContext. start() creates the packages' native modules and view managers on this one context;
// destroy() tears the instance down as the runtime does.
package com.facebook.react.bridge;

import android.content.Context;
import com.facebook.react.ReactPackage;
import com.facebook.react.uimanager.ViewManager;
import java.util.List;

public class ReactApplicationContext extends ReactContext {
  public ReactApplicationContext(Context context) {
    super(context.getApplicationContext());
  }

  public void start(List<ReactPackage> packages) {
    for (ReactPackage reactPackage : packages) {
      nativeModules.addAll(reactPackage.createNativeModules(this));
      viewManagers.addAll(reactPackage.createViewManagers(this));
    }
    hasInstance = true;
  }

  public void destroy() {
    hasInstance = false;
    for (NativeModule module : nativeModules) module.onCatalystInstanceDestroy();
    for (ViewManager<?> manager : viewManagers) manager.onCatalystInstanceDestroy();
  }
}
