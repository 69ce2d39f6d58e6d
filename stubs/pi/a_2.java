// Stand-in for the status bar library: "dark-content" asks for dark icons on a light status bar.
package pi;

import android.app.Activity;
import android.view.View;

public final class a_2 {
  private a_2() {}

  public static void a(Activity activity, String style, boolean animated) {
    View decorView = activity.getWindow().getDecorView();
    int flags = decorView.getSystemUiVisibility();
    decorView.setSystemUiVisibility("dark-content".equals(style)
        ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
  }
}
