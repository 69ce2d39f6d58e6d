// Stand-in for the analytics/experiment SDK's entry point: it records the configuration and context
// it was started with.
package uh;

import android.content.Context;

public final class j_2 {
  public static c_2 config;
  public static Context context;

  private j_2() {}

  public static void d(c_2 config, Context context) {
    j_2.config = config;
    j_2.context = context;
  }
}
