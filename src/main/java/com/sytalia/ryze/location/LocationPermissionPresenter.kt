/*
 * Drives the location permission screen: it checks and requests ACCESS_COARSE_LOCATION through the
 * hosting activity, turns the system's answer into a finish result or a snackbar that leads to app
 * settings, and keeps the avatar in sync with the current user. bindData must run before
 * unbindData, and the subscription it stores is disposed only there.
 */
package com.sytalia.ryze.location

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.support.v4.app.ActivityCompat
import com.sytalia.ryze.R
import com.sytalia.ryze.RyzeApplication
import com.sytalia.ryze.common.mvp.BasePresenter
import com.sytalia.ryze.model.UserManager
import com.sytalia.ryze.tracker.Tracker
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import javax.inject.Inject

class LocationPermissionPresenter(val context: Context)
    : BasePresenter<LocationPermissionView>() {

    @Inject
    lateinit var tracker: Tracker

    @Inject
    lateinit var userManager: UserManager

    private val compositeDisposable: CompositeDisposable = CompositeDisposable()

    companion object {

        const val REQUEST_PERMISSIONS_REQUEST_CODE = 39186

    }

    init {
        // Injection runs in the constructor, so tracker and userManager are ready before bindData.
        RyzeApplication.appComponent.inject(this)
    }

    fun bindData() {
        tracker.logLocationPermissionPage()

        compositeDisposable.add(bindUserProfile())
    }

    fun unbindData() {
        // A disposed CompositeDisposable disposes anything added later, so bindData cannot be
        // reused after this call.
        compositeDisposable.dispose()
    }

    fun checkAndRequestPermission() {
        if (!checkPermission()) {
            requestPermissions()
        } else {
            view.finishWithResult(Activity.RESULT_OK)
        }
    }

    fun skipPermission() {
        view.finishWithResult(Activity.RESULT_CANCELED)
    }

    fun handleRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Only answers to this presenter's own request code are handled, and an empty
        // grantResults, as when the dialog is interrupted, leaves the screen unchanged.
        if (requestCode == REQUEST_PERMISSIONS_REQUEST_CODE &&
                grantResults.isNotEmpty()) {
            // Index 0 is enough because requestPermissions asks for a single permission.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                view.finishWithResult(Activity.RESULT_OK)

            } else {
                view.showSnackBarWithAction(context.getString(R.string.location_permission_denied),
                        context.getString(R.string.undo),
                        {
                            view.startAppDetailsSettingsActivity()
                        })
            }
        }
    }

    private fun requestPermissions() {
        // The system dialog needs an Activity, so with any other context no request is made and
        // nothing comes back.
        if (context is Activity) {
            ActivityCompat.requestPermissions(
                    context,
                    arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION),
                    REQUEST_PERMISSIONS_REQUEST_CODE)
        }
    }

    private fun checkPermission(): Boolean {
        return ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
    }

    private fun bindUserProfile(): Disposable {
        return userManager.currentUserSubject
                .subscribe {
                    user ->
                    view.setAvatar(user.photo)
                }
    }

}
