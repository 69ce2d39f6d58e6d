// Stand-in for React Native (the native runtime cannot run here): the DefaultReactHost, which builds
// the application's one ReactHost from its context and its ReactNativeHost.
package com.facebook.react.defaults;

import android.content.Context;
import com.facebook.react.ReactHost;
import com.facebook.react.ReactNativeHost;

public final class DefaultReactHost {
  private static ReactHost reactHost;

  private DefaultReactHost() {}

  public static synchronized ReactHost getDefaultReactHost(Context context, ReactNativeHost reactNativeHost) {
    if (reactHost == null || reactHost.getReactNativeHost() != reactNativeHost) {
      reactHost = new ReactHost() {
        @Override
        public Context getContext() {
          return context;
        }

        @Override
        public ReactNativeHost getReactNativeHost() {
          return reactNativeHost;
        }
      };
    }
    return reactHost;
  }
}
