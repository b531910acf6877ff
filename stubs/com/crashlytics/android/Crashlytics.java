// Stands in for Crashlytics, a crash reporting service that is not rebuilt here: what the app
// would send is recorded through android.util.Log; it works whether or not Fabric.with ran.
package com.crashlytics.android;

import android.util.Log;
import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

  private static final String TAG = "Crashlytics";

  public static void log(String message) {
    Log.d(TAG, message);
  }

  public static void logException(Throwable throwable) {
    Log.e(TAG, "logException", throwable);
  }

  public static void setUserIdentifier(String identifier) {
    Log.i(TAG, "setUserIdentifier " + identifier);
  }

  public static void setUserName(String name) {
    Log.i(TAG, "setUserName " + name);
  }
}
