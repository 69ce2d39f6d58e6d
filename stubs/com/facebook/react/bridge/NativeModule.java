// Stand-in for React Native's bridge (the native runtime cannot run here): a native module.
package com.facebook.react.bridge;

public interface NativeModule {
  String getName();

  /** Called by the runtime when its instance is torn down. */
  void onCatalystInstanceDestroy();
}
