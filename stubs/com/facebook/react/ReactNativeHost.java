// Stand-in for React Native (the native runtime cannot run here): the ReactNativeHost. The app says
// what to run (JS main module, developer support, packages, Hermes, new architecture); the first
// activity to ask starts the runtime: one ReactApplicationContext with the native modules and view
// managers of its packages. The JS bundle itself is not run.
package com.facebook.react;

import android.app.Application;
import android.util.Log;
import com.facebook.react.bridge.ReactApplicationContext;
import java.util.List;

public abstract class ReactNativeHost {
  private final Application application;
  private ReactApplicationContext currentReactContext;

  protected ReactNativeHost(Application application) {
    this.application = application;
  }

  protected abstract String getJSMainModuleName();

  protected abstract boolean getUseDeveloperSupport();

  protected abstract List<ReactPackage> getPackages();

  protected abstract Boolean isHermesEnabled();

  public abstract boolean isNewArchEnabled();

  public ReactApplicationContext getCurrentReactContext() {
    return currentReactContext;
  }

  synchronized ReactApplicationContext startReactApplication(String mainComponentName) {
    if (currentReactContext == null || !currentReactContext.hasCatalystInstance()) {
      Log.i("ReactNative", "Running \"" + mainComponentName + "\" of JS module \"" + getJSMainModuleName() + "\" (developer support "
          + getUseDeveloperSupport() + ", Hermes " + isHermesEnabled() + ", new architecture " + isNewArchEnabled() + ")");
      currentReactContext = new ReactApplicationContext(application);
      currentReactContext.start(getPackages());
    }
    return currentReactContext;
  }
}
