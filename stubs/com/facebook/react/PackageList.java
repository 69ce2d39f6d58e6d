// Stand-in for React Native (the native runtime cannot run here): the PackageList of autolinked
// default packages. The runtime's own and the autolinked libraries' packages are not part of this
// stand-in, so the list starts empty.
package com.facebook.react;

import java.util.ArrayList;

public class PackageList {
  public PackageList(ReactNativeHost reactNativeHost) {}

  public ArrayList<ReactPackage> getPackages() {
    return new ArrayList<>();
  }
}
