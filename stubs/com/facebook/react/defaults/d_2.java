// Stand-in for React Native (the native runtime cannot run here): the DefaultReactActivityDelegate.
package com.facebook.react.defaults;

import android.app.Activity;
import com.facebook.react.n_2;

public class d_2 extends n_2 {
  public d_2(Activity activity, String mainComponentName, boolean fabricEnabled) {
    super(activity, mainComponentName);
  }
}
