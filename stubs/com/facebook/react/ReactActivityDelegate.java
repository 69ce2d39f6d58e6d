// Stand-in for React Native (the native runtime cannot run here): the ReactActivityDelegate. On
// create it starts the application's React Native host for the main component and shows the root
// view; it forwards window focus to the React context and tears the instance down when the activity
// finishes.
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;
import com.facebook.react.bridge.ReactApplicationContext;

public class ReactActivityDelegate {
  private final Activity activity;
  private final String mainComponentName;
  private ReactApplicationContext reactContext;
  private ReactRootView rootView;

  public ReactActivityDelegate(Activity activity, String mainComponentName) {
    this.activity = activity;
    this.mainComponentName = mainComponentName;
  }

  public ReactRootView getReactRootView() {
    return rootView;
  }

  void onCreate(Bundle savedInstanceState) {
    reactContext = ((ReactApplication) activity.getApplication()).getReactNativeHost().startReactApplication(mainComponentName);
    rootView = new ReactRootView(activity);
    activity.setContentView(rootView);
  }

  void onWindowFocusChanged(boolean hasFocus) {
    if (reactContext != null) reactContext.onWindowFocusChange(hasFocus);
  }

  void onDestroy() {
    if (reactContext != null && activity.isFinishing()) reactContext.destroy();
  }
}
