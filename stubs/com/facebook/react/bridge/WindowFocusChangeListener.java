// Stand-in for React Native's bridge (the native runtime cannot run here): told when the activity's
// window gains or loses focus.
package com.facebook.react.bridge;

public interface WindowFocusChangeListener {
  void onWindowFocusChange(boolean hasFocus);
}
