// Stands in for the Firebase JobDispatcher library (not served; its Google Play scheduler is a host
// on the device): a service that runs one job at a time; it tells its
// driver through jobFinished when the work has ended.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public abstract class JobService extends Service {

  private GooglePlayDriver driver;

  public abstract boolean onStartJob(JobParameters job);

  public abstract boolean onStopJob(JobParameters job);

  public final void jobFinished(JobParameters job, boolean needsReschedule) {
    driver.finished((Job) job, needsReschedule);
  }

  /** Runs the job; returning false from onStartJob means it has already ended. */
  void start(Context context, GooglePlayDriver driver, Job job) {
    attachBaseContext(context);
    this.driver = driver;
    if (!onStartJob(job)) {
      jobFinished(job, false);
    }
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }
}
