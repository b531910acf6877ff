/*
 * Tests LocationPermissionActivity's three endings. Skip finishes it with RESULT_CANCELED. A
 * denied request keeps it open with a snackbar whose action opens the app's details settings page.
 * When coarse location is already granted, Allow finishes it at once with RESULT_OK and makes no
 * request. Each case opens a fresh activity.
 */
package com.sytalia.ryze.location

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.provider.Settings
import android.view.View
import android.widget.TextView
import com.sytalia.ryze.R
import com.sytalia.ryze.app
import com.sytalia.ryze.seedDatabase
import com.sytalia.ryze.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LocationPermissionActivityTest {

    @Before
    fun setUp() = seedDatabase()

    /**
     * setup drives the activity through create, start and resume so its views can be clicked.
     */
    private fun open() = Robolectric.buildActivity(LocationPermissionActivity::class.java).setup().get()

    @Test
    fun skipDenyAndAlreadyGrantedEndTheScreenAsTheyShould() {
        val skipped = open()
        skipped.findViewById<View>(R.id.skip).performClick()
        assertTrue(skipped.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(skipped).resultCode)

        // Denied: the screen stays and a snackbar leads to the app's settings page.
        val denied = open()
        denied.findViewById<View>(R.id.allowAccess).performClick()
        // Robolectric only records the request; the test feeds the denial back by calling
        // onRequestPermissionsResult itself.
        val request = shadowOf(denied).lastRequestedPermission
        denied.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                intArrayOf(PackageManager.PERMISSION_DENIED))
        assertFalse(denied.isFinishing)
        // The snackbar view is looked up by the design library's id and only appears after it has
        // been shown, hence the wait.
        waitUntil { denied.findViewById<TextView>(android.support.design.R.id.snackbar_text) != null }
        assertEquals(denied.getString(R.string.location_permission_denied),
                denied.findViewById<TextView>(android.support.design.R.id.snackbar_text).text.toString())
        denied.findViewById<View>(android.support.design.R.id.snackbar_action).performClick()
        val settings = shadowOf(denied).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        // The settings intent carries a package: URI with the app's package name.
        assertEquals("package:com.sytalia.ryze.tokyo", settings.dataString)

        // Already granted: allowing finishes at once without asking the system.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        val granted = open()
        granted.findViewById<View>(R.id.allowAccess).performClick()
        assertNull(shadowOf(granted).lastRequestedPermission)
        assertTrue(granted.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(granted).resultCode)
    }
}
