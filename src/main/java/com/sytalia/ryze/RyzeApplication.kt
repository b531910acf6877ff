/*
 * Bootstraps the application process: it builds the dependency graph and injects its own settings
 * and user manager, then starts logging, crash reporting, Firebase, a foreground listener and
 * location updates. The order of these steps matters, because the later ones read the injected
 * fields. Foreground changes travel from AppStateMonitor through RxBus to a subscriber that clears
 * the unread notification flag. An idling resource counts each of those resets for tests.
 */
package com.sytalia.ryze

import android.Manifest
import android.support.annotation.VisibleForTesting
import android.support.multidex.MultiDexApplication
import android.support.test.espresso.idling.CountingIdlingResource
import com.sytalia.ryze.common.util.rxbus.RxBus
import com.sytalia.ryze.event.AppDidEnterForeground
import com.sytalia.ryze.location.LocationService
import com.sytalia.ryze.model.UserManager
import com.sytalia.ryze.thread.ThreadModule
import com.sytalia.ryze.util.checkPermission
import com.crashlytics.android.Crashlytics
import com.google.firebase.FirebaseApp
import com.jenzz.appstate.AppStateListener
import com.jenzz.appstate.AppStateMonitor
import io.fabric.sdk.android.Fabric
import timber.log.Timber
import javax.inject.Inject

class RyzeApplication : MultiDexApplication() {

  /**
   * Counts unread-flag resets that are still running, so Espresso tests can wait until each
   * foreground reset has finished.
   */
  @VisibleForTesting
  val idlingResource = CountingIdlingResource("RESET_UNREAD")

  @Inject lateinit var appSettings: AppSettings
  @Inject lateinit var userManager: UserManager

  override fun onCreate() {
    super.onCreate()
    // This must run first: it assigns the static appComponent and fills appSettings and
    // userManager, which setUpAppStateMonitor and setUpLocationService read, and reading them
    // earlier throws an uninitialized lateinit error.
    setUpAppComponent()
    setUpLogger()
    initTracker()
    initFirebase()
    setUpAppStateMonitor()
    setUpLocationService()
  }

  private fun initTracker() {
    // Crashlytics is started for every build flavor except "tokyo".
    if (BuildConfig.FLAVOR != "tokyo") {
      Fabric.with(this, Crashlytics())
    }
  }

  private fun setUpLogger() {
    // Forwards every log message and throwable to Crashlytics
    Timber.plant(object : Timber.Tree() {
      override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        Crashlytics.log(message)
        t?.let { Crashlytics.logException(t) }
      }
    })

    Timber.tag("Ryze")
  }

  private fun initFirebase() = FirebaseApp.initializeApp(applicationContext)

  private fun setUpAppComponent() {
    appComponent = DaggerAppComponent.builder()
        .appModule(AppModule(this))
        .threadModule(ThreadModule(this))
        .build()
    appComponent.inject(this)
  }

  private fun setUpAppStateMonitor() {
    // Clears the unread notification flag whenever the app comes to the foreground
    RxBus.default
        .bus
        .ofType(AppDidEnterForeground::class.java)
        .subscribe { foreground ->
          idlingResource.increment()
          userManager.setUnreadNotification(false)
              .doFinally { idlingResource.decrement() }
              .subscribe({}, { Timber.e(it, "Error when set unread notification") }, {})
        }

    // The bus subscription above exists before the monitor starts, so the first foreground event
    // already has a listener.
    AppStateMonitor.create(this).apply {
      addListener(object : AppStateListener {
        override fun onAppDidEnterForeground() = RxBus.default.post(AppDidEnterForeground())
        override fun onAppDidEnterBackground() {}
      })
      start()
    }
  }

  private fun setUpLocationService() {
    // Location updates are registered only if coarse location permission is already granted at
    // launch; otherwise nothing is registered here.
    applicationContext
        .takeIf { checkPermission(it, Manifest.permission.ACCESS_COARSE_LOCATION) }
        ?.let { LocationService.register(it, appSettings) }
  }

  /**
   * This is static so that activities can inject themselves, as FacebookLoginActivity does, and
   * reading it before setUpAppComponent runs throws.
   */
  companion object {
    @JvmStatic
    lateinit var appComponent: AppComponent
  }
}
