// Stands in for the Firebase JobDispatcher library (not served; its Google Play scheduler is a host
// on the device): in place of Google Play's scheduler, this keeps each job in
// memory, one per tag, and runs its JobService on the main looper when the job's window opens;
// a recurring job runs again a window later after it finishes.
package com.firebase.jobdispatcher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.HashMap;
import java.util.Map;

public class GooglePlayDriver implements Driver {

  private static final Handler handler = new Handler(Looper.getMainLooper());
  private static final Map<String, Runnable> scheduled = new HashMap<>();

  private final Context context;

  public GooglePlayDriver(Context context) {
    this.context = context;
  }

  @Override
  public int schedule(Job job) {
    synchronized (scheduled) {
      if (job.shouldReplaceCurrent() || !scheduled.containsKey(job.getTag())) {
        runLater(job, job.getTrigger().getWindowStart());
      }
    }
    return FirebaseJobDispatcher.SCHEDULE_RESULT_SUCCESS;
  }

  void finished(Job job, boolean needsReschedule) {
    if (needsReschedule) {
      runLater(job, job.getRetryStrategy().getInitialBackoffSeconds());
    } else if (job.isRecurring()) {
      runLater(job, job.getTrigger().getWindowStart());
    }
  }

  private void runLater(final Job job, int delaySeconds) {
    Runnable run = new Runnable() {
      @Override
      public void run() {
        synchronized (scheduled) {
          scheduled.remove(job.getTag());
        }
        start(job);
      }
    };
    synchronized (scheduled) {
      Runnable previous = scheduled.put(job.getTag(), run);
      if (previous != null) {
        handler.removeCallbacks(previous);
      }
    }
    handler.postDelayed(run, delaySeconds * 1000L);
  }

  private void start(Job job) {
    JobService service;
    try {
      service = job.getService().getDeclaredConstructor().newInstance();
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException("Cannot create " + job.getService(), e);
    }
    service.start(context, this, job);
  }
}
