// Stand-in for React Native (the native runtime cannot run here): the new architecture's entry point.
// It is never loaded here, so Fabric is off.
package com.facebook.react.defaults;

public final class DefaultNewArchitectureEntryPoint {
  private DefaultNewArchitectureEntryPoint() {}

  public static boolean getFabricEnabled() {
    return false;
  }
}
