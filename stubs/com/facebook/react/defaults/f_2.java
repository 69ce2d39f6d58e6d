// Stand-in for React Native (the native runtime cannot run here): the DefaultReactHost, which builds
// the application's one ReactHost from its context and its ReactNativeHost.
package com.facebook.react.defaults;

import android.content.Context;
import com.facebook.react.e0_2;
import com.facebook.react.r_2;

public final class f_2 {
  private static r_2 reactHost;

  private f_2() {}

  public static synchronized r_2 b(Context context, e0_2 reactNativeHost) {
    if (reactHost == null || reactHost.getReactNativeHost() != reactNativeHost) {
      reactHost = new r_2() {
        @Override
        public Context getContext() {
          return context;
        }

        @Override
        public e0_2 getReactNativeHost() {
          return reactNativeHost;
        }
      };
    }
    return reactHost;
  }
}
