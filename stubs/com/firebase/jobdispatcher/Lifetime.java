// Stands in for the Firebase JobDispatcher library (not served; its Google Play scheduler is a host
// on the device): how long a job stays scheduled. The stand-in keeps jobs
// in memory, so every job lasts until the process ends.
package com.firebase.jobdispatcher;

public final class Lifetime {

  public static final int UNTIL_NEXT_BOOT = 1;
}
