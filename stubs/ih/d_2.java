// Stand-in for the analytics/experiment SDK's activity tracker: it records the launch intent and each
// window focus change it is handed.
package ih;

import android.content.Intent;
import android.os.Bundle;
import java.util.ArrayList;
import java.util.List;

public final class d_2 {
  private static final d_2 INSTANCE = new d_2();

  public Intent launchIntent;
  public final List<Boolean> focusChanges = new ArrayList<>();

  public static d_2 f() {
    return INSTANCE;
  }

  public void y(Intent intent, Bundle savedInstanceState) {
    launchIntent = intent;
  }

  public void x(boolean hasFocus) {
    focusChanges.add(hasFocus);
  }
}
