// Stands in for the Firebase JobDispatcher library (not served; its Google Play scheduler is a host
// on the device): makes JobTriggers.
package com.firebase.jobdispatcher;

public final class Trigger {

  public static JobTrigger executionWindow(int windowStart, int windowEnd) {
    return new JobTrigger(windowStart, windowEnd);
  }
}
