/*
 * Screen that asks for coarse location access and leaves every decision to
 * LocationPermissionPresenter, which calls back through the view methods below. onCreate wires the
 * two buttons and starts the avatar binding, onDestroy releases it, and permission results from
 * the system are passed on to the presenter. The screen closes with RESULT_OK or RESULT_CANCELED,
 * so the caller can tell whether access was granted.
 */
package com.sytalia.ryze.location

import android.os.Bundle
import android.support.design.widget.Snackbar
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import com.sytalia.ryze.BuildConfig
import com.sytalia.ryze.R
import com.sytalia.ryze.common.mvp.BaseActivity
import com.bumptech.glide.Glide
import jp.wasabeef.glide.transformations.CropCircleTransformation
import kotlinx.android.synthetic.main.activity_location_permission.*

class LocationPermissionActivity : BaseActivity<LocationPermissionView, LocationPermissionPresenter>(), LocationPermissionView {

    override fun getLayout(): Int = R.layout.activity_location_permission

    companion object {

        const val REQUEST_LOCATION_PERMISSION = 13090

    }

    override fun createPresenter(): LocationPermissionPresenter {
        return LocationPermissionPresenter(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // allowAccess either finishes at once when access is already held or opens the system
        // dialog, whose answer comes back through onRequestPermissionsResult.
        allowAccess.setOnClickListener { presenter.checkAndRequestPermission() }
        skip.setOnClickListener { presenter.skipPermission() }

        presenter.bindData()
    }

    override fun onDestroy() {
        // Disposing before super stops the user-profile subscription from calling setAvatar on a
        // destroyed screen.
        presenter.unbindData()

        super.onDestroy()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        presenter.handleRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun finishWithResult(result: Int) {
        setResult(result)

        finish()
    }

    override fun showSnackBarWithAction(message: String, actionLabel: String, action: () -> Unit) {
        // Indefinite length keeps the message visible until the user acts, since its action is the
        // way to reach settings.
        Snackbar.make(
                locationPermissionPage,
                message,
                Snackbar.LENGTH_INDEFINITE)
                .let { snackBar ->
                    snackBar.setAction(actionLabel) {
                        action()
                    }

                    snackBar.show()
                }
    }

    override fun startAppDetailsSettingsActivity() {
        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
            // Opens the system details page for the package named here, where the user can grant
            // the permission after refusing it.
            data = Uri.fromParts("package", BuildConfig.APPLICATION_ID, null)
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }.let {
            startActivity(it)
        }
    }

    override fun setAvatar(url: String) {
        Glide.with(this@LocationPermissionActivity)
                .load(url)
                .bitmapTransform(CropCircleTransformation(this@LocationPermissionActivity))
                .placeholder(R.drawable.avatar_lg)
                .error(R.drawable.avatar_lg)
                .into(avatar)
    }
}
