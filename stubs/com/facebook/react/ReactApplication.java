// Stand-in for React Native (the native runtime cannot run here): the application that hosts React
// Native through its ReactNativeHost and its ReactHost.
package com.facebook.react;

public interface ReactApplication {
  ReactNativeHost getReactNativeHost();

  ReactHost getReactHost();
}
