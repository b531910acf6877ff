// Stands in for Answers, the analytics service of Crashlytics that is not rebuilt here: the
// events the app would send are recorded through android.util.Log.
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {

  private static final String TAG = "Answers";
  private static final Answers instance = new Answers();

  public static Answers getInstance() {
    return instance;
  }

  public void logContentView(ContentViewEvent event) {
    Log.i(TAG, "logContentView " + event);
  }

  public void logCustom(CustomEvent event) {
    Log.i(TAG, "logCustom " + event);
  }
}
