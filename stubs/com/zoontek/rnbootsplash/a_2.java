// Stand-in for the boot splash library: it applies the splash theme to the activity.
package com.zoontek.rnbootsplash;

import android.app.Activity;

public final class a_2 {
  private a_2() {}

  public static void a(Activity activity, int themeResId) {
    activity.setTheme(themeResId);
  }
}
