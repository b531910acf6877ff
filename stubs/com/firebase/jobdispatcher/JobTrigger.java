// Stands in for the Firebase JobDispatcher library (not served; its Google Play scheduler is a host
// on the device): when a job may run, in seconds from scheduling.
package com.firebase.jobdispatcher;

public class JobTrigger {

  private final int windowStart;
  private final int windowEnd;

  JobTrigger(int windowStart, int windowEnd) {
    this.windowStart = windowStart;
    this.windowEnd = windowEnd;
  }

  int getWindowStart() {
    return windowStart;
  }
}
