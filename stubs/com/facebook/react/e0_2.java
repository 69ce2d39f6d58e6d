// Stand-in for React Native (the native runtime cannot run here): the ReactNativeHost. The app says
// what to run (h(): JS main module, t(): developer support, k(): packages, s(): Hermes, q(): new
// architecture); the first activity to ask starts the runtime: one ReactApplicationContext with the
// native modules and view managers of k()'s packages. The JS bundle itself is not run.
package com.facebook.react;

import android.app.Application;
import android.util.Log;
import com.facebook.react.bridge.ReactApplicationContext;
import java.util.List;

public abstract class e0_2 {
  private final Application application;
  private ReactApplicationContext currentReactContext;

  protected e0_2(Application application) {
    this.application = application;
  }

  protected abstract String h();

  protected abstract boolean t();

  protected abstract List k();

  protected abstract Boolean s();

  public abstract boolean q();

  public ReactApplicationContext getCurrentReactContext() {
    return currentReactContext;
  }

  @SuppressWarnings("unchecked")
  synchronized ReactApplicationContext startReactApplication(String mainComponentName) {
    if (currentReactContext == null || !currentReactContext.hasCatalystInstance()) {
      Log.i("ReactNative", "Running \"" + mainComponentName + "\" of JS module \"" + h() + "\" (developer support "
          + t() + ", Hermes " + s() + ", new architecture " + q() + ")");
      currentReactContext = new ReactApplicationContext(application);
      currentReactContext.start((List<ReactPackage>) k());
    }
    return currentReactContext;
  }
}
