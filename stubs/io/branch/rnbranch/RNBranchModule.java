// Stand-in for Branch's deep-link service: it records the intents and sessions it is handed.
package io.branch.rnbranch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import java.util.ArrayList;
import java.util.List;

public final class RNBranchModule {
  public static Context autoInstanceContext;
  public static final List<Intent> newIntents = new ArrayList<>();
  public static final List<Uri> sessions = new ArrayList<>();

  private RNBranchModule() {}

  public static void getAutoInstance(Context context) {
    autoInstanceContext = context;
  }

  public static void onNewIntent(Intent intent) {
    newIntents.add(intent);
  }

  /**
   * Records the URI only and ignores the activity, whereas real Branch starts a session with them.
   */
  public static void initSession(Uri uri, Activity activity) {
    sessions.add(uri);
  }
}
