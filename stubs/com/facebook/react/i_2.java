// Stand-in for React Native (the native runtime cannot run here): the PackageList of autolinked
// default packages. The runtime's own and the autolinked libraries' packages are not part of this
// stand-in, so the list starts empty.
package com.facebook.react;

import java.util.ArrayList;

public class i_2 {
  public i_2(e0_2 reactNativeHost) {}

  public ArrayList<ReactPackage> a() {
    return new ArrayList<>();
  }
}
