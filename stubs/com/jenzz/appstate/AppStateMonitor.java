// Stands in for AppStateMonitor of the com.jenzz.appstate library (not served): counts started
// activities through the application's activity lifecycle callbacks, reports foreground when the
// first one starts and background when none is started any more.
package com.jenzz.appstate;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import java.util.ArrayList;
import java.util.List;

public class AppStateMonitor implements Application.ActivityLifecycleCallbacks {

  private final Application application;
  private final List<AppStateListener> listeners = new ArrayList<>();
  private int startedActivities;

  private AppStateMonitor(Application application) {
    this.application = application;
  }

  public static AppStateMonitor create(Application application) {
    return new AppStateMonitor(application);
  }

  public void addListener(AppStateListener listener) {
    listeners.add(listener);
  }

  public void start() {
    application.registerActivityLifecycleCallbacks(this);
  }

  @Override
  public void onActivityStarted(Activity activity) {
    if (startedActivities++ == 0) {
      for (AppStateListener listener : new ArrayList<>(listeners)) {
        listener.onAppDidEnterForeground();
      }
    }
  }

  @Override
  public void onActivityStopped(Activity activity) {
    if (startedActivities > 0 && --startedActivities == 0) {
      for (AppStateListener listener : new ArrayList<>(listeners)) {
        listener.onAppDidEnterBackground();
      }
    }
  }

  @Override
  public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

  @Override
  public void onActivityResumed(Activity activity) {}

  @Override
  public void onActivityPaused(Activity activity) {}

  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

  @Override
  public void onActivityDestroyed(Activity activity) {}
}
