// Stand-in for React Native (the native runtime cannot run here): the new architecture's host.
package com.facebook.react;

import android.content.Context;

public interface ReactHost {
  Context getContext();

  ReactNativeHost getReactNativeHost();
}
