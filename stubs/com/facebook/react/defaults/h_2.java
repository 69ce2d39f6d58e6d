// Stand-in for React Native (the native runtime cannot run here): the DefaultReactNativeHost.
package com.facebook.react.defaults;

import android.app.Application;
import com.facebook.react.e0_2;

public abstract class h_2 extends e0_2 {
  protected h_2(Application application) {
    super(application);
  }
}
