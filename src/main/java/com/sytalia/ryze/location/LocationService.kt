/*
 * Background job that reads the device's last known location and stores it for the current user
 * through UserManager. register schedules it as a recurring job that lasts until reboot. Each run
 * checks the coarse location permission, asks the fused provider for its cached location and, on
 * every outcome that reaches a listener, marks the job finished without rescheduling. failRetry
 * and idlingResource let tests see whether a run ended: failRetry goes true at start and false
 * when the job finishes or returns for lack of permission, and the idling counter is incremented
 * at start and decremented at that same point.
 */
package com.sytalia.ryze.location

import android.Manifest
import android.content.Context
import android.support.annotation.VisibleForTesting
import com.sytalia.ryze.AppSettings
import com.sytalia.ryze.RyzeApplication
import com.sytalia.ryze.model.UserManager
import com.sytalia.ryze.util.checkPermission
import com.firebase.jobdispatcher.FirebaseJobDispatcher
import com.firebase.jobdispatcher.GooglePlayDriver
import com.firebase.jobdispatcher.Job
import com.firebase.jobdispatcher.JobParameters
import com.firebase.jobdispatcher.JobService
import com.firebase.jobdispatcher.Lifetime
import com.firebase.jobdispatcher.RetryStrategy
import com.firebase.jobdispatcher.Trigger
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import javax.inject.Inject
import android.support.test.espresso.idling.CountingIdlingResource
import timber.log.Timber

class LocationService : JobService() {

    @Inject
    lateinit var userManager: UserManager

    private var locationClient: FusedLocationProviderClient? = null

    init {
        RyzeApplication.appComponent.inject(this)
    }

    companion object {
        @VisibleForTesting
        var failRetry = true

        @VisibleForTesting
        val idlingResource = CountingIdlingResource("GET_LOCATION")

        /**
         * Returns the dispatcher's schedule result code; because of setReplaceCurrent, calling
         * this again replaces the job with the same tag instead of adding another.
         */
        fun register(context: Context, appSettings: AppSettings): Int {
            FirebaseJobDispatcher(GooglePlayDriver(context))
                    .let {
                        dispatcher ->

                        dispatcher.newJobBuilder().apply {
                            setService(LocationService::class.java)
                            setTag("location-service-job-dispatcher")
                            setRecurring(true)
                            setLifetime(Lifetime.UNTIL_NEXT_BOOT)
                            setReplaceCurrent(true)
                            // Each run is allowed within the window bounded by these two
                            // AppSettings values.
                            setTrigger(Trigger.executionWindow(
                                    appSettings.locationUpdateWindowStart,
                                    appSettings.locationUpdateWindowEnd))
                            setRetryStrategy(RetryStrategy.DEFAULT_EXPONENTIAL)
                        }.build().let {
                            return dispatcher.schedule(it)
                        }
                    }
        }
    }

    override fun onStartJob(job: JobParameters?): Boolean {
        failRetry = true
        idlingResource.increment()
        // Without permission the job returns false, telling the dispatcher that no work is
        // pending.
        if (checkPermission(applicationContext, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            locationClient = LocationServices.getFusedLocationProviderClient(this)
            try {
                locationClient?.lastLocation?.addOnCompleteListener {
                    task ->
                    // A failed task has no result to read; the failure listener below ends the run.
                    if (!task.isSuccessful) return@addOnCompleteListener
                    if (task.result != null) {
                        Timber.d("Get location success ${task.result.latitude}, ${task.result.longitude}")

                        userManager.update(task.result.latitude, task.result.longitude)
                                .doOnTerminate {
                                    job?.let {
                                        failRetry = false
                                        idlingResource.decrement()
                                        jobFinished(job, false)
                                    }
                                }
                                .subscribe({

                                }, {
                                    e ->
                                    Timber.e(e, "Update location of user ${userManager.currentUser.key} failed")
                                }, {
                                    Timber.d("Update location of user ${userManager.currentUser.key} done")
                                })
                    } else {
                        Timber.d("Get location done, but no result!")
                        job?.let {
                            failRetry = false
                            idlingResource.decrement()
                            jobFinished(job, false)
                        }
                    }
                }?.addOnFailureListener {
                    e ->
                    Timber.e(e, "Get Last location failed")
                    job?.let {
                        failRetry = false
                        idlingResource.decrement()
                        jobFinished(job, false)
                    }
                }
            } catch (e: SecurityException) {
                Timber.e(e, "Lost location permission")
            }
        } else {
            failRetry = false
            idlingResource.decrement()
            return false
        }

        // Returning true tells the dispatcher that work continues asynchronously until a listener
        // calls jobFinished.
        return true
    }

    override fun onStopJob(job: JobParameters?): Boolean {
        // Returning false asks the dispatcher not to retry a run that the system stops early.
        return false
    }

}
