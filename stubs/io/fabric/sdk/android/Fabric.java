// Stands in for Fabric of the Fabric SDK, a crash and analytics service that is not rebuilt here:
// with records through android.util.Log which kits the app starts; they need no start-up.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

  private static final Fabric instance = new Fabric();

  public static Fabric with(Context context, Kit... kits) {
    for (Kit kit : kits) {
      Log.i("Fabric", "with " + kit.getClass().getSimpleName());
    }
    return instance;
  }
}
