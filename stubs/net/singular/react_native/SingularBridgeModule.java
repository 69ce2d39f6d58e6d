// Stand-in for Singular's attribution service: it records the intents it is handed.
package net.singular.react_native;

import android.content.Intent;
import java.util.ArrayList;
import java.util.List;

public final class SingularBridgeModule {
  public static final List<Intent> newIntents = new ArrayList<>();

  private SingularBridgeModule() {}

  public static void onNewIntent(Intent intent) {
    newIntents.add(intent);
  }
}
