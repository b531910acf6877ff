// Stands in for the Firebase JobDispatcher library (not served; its Google Play scheduler is a host
// on the device): a job its caller built: which JobService runs, when and
// how often.
package com.firebase.jobdispatcher;

public class Job implements JobParameters {

  private final Class<? extends JobService> service;
  private final String tag;
  private final boolean recurring;
  private final boolean replaceCurrent;
  private final JobTrigger trigger;
  private final RetryStrategy retryStrategy;

  private Job(Builder builder) {
    service = builder.service;
    tag = builder.tag;
    recurring = builder.recurring;
    replaceCurrent = builder.replaceCurrent;
    trigger = builder.trigger;
    retryStrategy = builder.retryStrategy;
  }

  Class<? extends JobService> getService() {
    return service;
  }

  String getTag() {
    return tag;
  }

  boolean isRecurring() {
    return recurring;
  }

  boolean shouldReplaceCurrent() {
    return replaceCurrent;
  }

  JobTrigger getTrigger() {
    return trigger;
  }

  RetryStrategy getRetryStrategy() {
    return retryStrategy;
  }

  public static class Builder {

    private Class<? extends JobService> service;
    private String tag;
    private boolean recurring;
    private int lifetime = Lifetime.UNTIL_NEXT_BOOT;
    private boolean replaceCurrent;
    private JobTrigger trigger = Trigger.executionWindow(0, 30);
    private RetryStrategy retryStrategy = RetryStrategy.DEFAULT_EXPONENTIAL;

    public Builder setService(Class<? extends JobService> service) {
      this.service = service;
      return this;
    }

    public Builder setTag(String tag) {
      this.tag = tag;
      return this;
    }

    public Builder setRecurring(boolean recurring) {
      this.recurring = recurring;
      return this;
    }

    /**
     * Kept but never read, because jobs here end with the process, while the library keeps FOREVER
     * jobs across reboots.
     */
    public Builder setLifetime(int lifetime) {
      this.lifetime = lifetime;
      return this;
    }

    public Builder setReplaceCurrent(boolean replaceCurrent) {
      this.replaceCurrent = replaceCurrent;
      return this;
    }

    public Builder setTrigger(JobTrigger trigger) {
      this.trigger = trigger;
      return this;
    }

    public Builder setRetryStrategy(RetryStrategy retryStrategy) {
      this.retryStrategy = retryStrategy;
      return this;
    }

    /**
     * Builds without validation, unlike the library, whose build throws for an invalid job.
     */
    public Job build() {
      return new Job(this);
    }
  }
}
