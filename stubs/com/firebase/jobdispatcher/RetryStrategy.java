// Stands in for the Firebase JobDispatcher library (not served; its Google Play scheduler is a host
// on the device): how long a job that asks to be rescheduled waits. The
// stand-in waits the initial backoff every time.
package com.firebase.jobdispatcher;

public final class RetryStrategy {

  public static final RetryStrategy DEFAULT_EXPONENTIAL = new RetryStrategy(30);

  private final int initialBackoffSeconds;

  private RetryStrategy(int initialBackoffSeconds) {
    this.initialBackoffSeconds = initialBackoffSeconds;
  }

  int getInitialBackoffSeconds() {
    return initialBackoffSeconds;
  }
}
