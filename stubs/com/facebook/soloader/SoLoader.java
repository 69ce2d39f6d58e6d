// Stand-in for SoLoader, which loads React Native's native libraries; there are none to load here, so
// it only records that it was initialised.
package com.facebook.soloader;

import android.content.Context;

public final class SoLoader {
  private static Context context;

  private SoLoader() {}

  public static void init(Context context, boolean nativeExopackage) {
    SoLoader.context = context;
  }

  public static boolean isInitialized() {
    return context != null;
  }
}
