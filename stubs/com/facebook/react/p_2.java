// Stand-in for React Native (the native runtime cannot run here): the application that hosts React
// Native (a(): its ReactNativeHost, b(): its ReactHost).
package com.facebook.react;

public interface p_2 {
  e0_2 a();

  r_2 b();
}
