/*
 * Tests the recurring job that LocationService.register schedules with a 60 to 120 second window.
 * Time passes by idling the main looper's clock, and storedUser reads the result back through the
 * app's userManager. One test checks that a run without coarse location permission stores nothing,
 * and that the next run after the grant stores the last known GPS fix. The other swaps in a
 * FusedLocationProviderClient whose last-location task fails. It checks that the run ends without
 * storing a location and leaves failRetry false.
 */
package com.sytalia.ryze.location

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.sytalia.ryze.app
import com.sytalia.ryze.data.User
import com.sytalia.ryze.seedDatabase
import com.sytalia.ryze.signIn
import com.sytalia.ryze.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.time.Duration
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
class LocationServiceTest {

    @Before
    fun setUp() {
        seedDatabase()
    }

    /**
     * Subscribes to the stored user and waits for the first emission; the !! holds once waitUntil
     * returns.
     */
    private fun storedUser(uid: String): User {
        var user: User? = null
        app.userManager.get(uid).subscribe { user = it }
        waitUntil { user != null }
        return user!!
    }

    /**
     * Advances the main looper's clock and runs everything that falls due within that many
     * seconds.
     */
    private fun idleSeconds(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    @Test
    fun scheduledJobStoresLastLocationOnlyWithPermission() {
        val user = signIn(name = "Alice")
        val fix = Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 35.68; longitude = 139.76; time = System.currentTimeMillis()
        }
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix)
        app.appSettings.locationUpdateWindowStart = 60
        app.appSettings.locationUpdateWindowEnd = 120

        assertEquals(0, LocationService.register(app, app.appSettings))
        idleSeconds(60)
        waitUntil { true }
        // First run at 60 s: no permission yet, so no location is stored.
        assertNull(storedUser(user.key).location)

        // The recurring job runs again a window later, now with the permission.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        // At 119 s the next run is not yet due; 2 s more, to 121 s, passes the 120 s end of the
        // window.
        idleSeconds(59)
        waitUntil { true }
        assertNull(storedUser(user.key).location)
        idleSeconds(2)
        waitUntil { storedUser(user.key).location != null }
        val location = storedUser(user.key).location!!
        assertEquals(35.68 to 139.76, location.lat to location.lng)
        // updatedAt must be a recent wall-clock time in milliseconds, within 60 s of now.
        assertTrue(abs(System.currentTimeMillis() - location.updatedAt) < 60000)
    }

    @Test
    @Config(shadows = [UnavailableLocation::class])
    fun aFailedLocationLookupEndsTheRun() {
        val user = signIn(name = "Alice")
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        app.appSettings.locationUpdateWindowStart = 60
        app.appSettings.locationUpdateWindowEnd = 120

        LocationService.register(app, app.appSettings)
        idleSeconds(61)
        waitUntil { !LocationService.failRetry }
        assertNull(storedUser(user.key).location)
    }
}

/** Location services unavailable: the last-location task fails. */
@Implements(FusedLocationProviderClient::class)
class UnavailableLocation {
    @Implementation
    fun getLastLocation(): Task<Location> = Tasks.forException(IllegalStateException("Location services unavailable"))
}
