// Stands in for the Firebase JobDispatcher library (not served; its Google Play scheduler is a host
// on the device): builds jobs and hands them to its driver.
package com.firebase.jobdispatcher;

public class FirebaseJobDispatcher {

  public static final int SCHEDULE_RESULT_SUCCESS = 0;

  private final Driver driver;

  public FirebaseJobDispatcher(Driver driver) {
    this.driver = driver;
  }

  public Job.Builder newJobBuilder() {
    return new Job.Builder();
  }

  public int schedule(Job job) {
    return driver.schedule(job);
  }
}
