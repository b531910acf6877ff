/*
 * Runs the app under Robolectric from a cold start to the "tokyo" chat room, against a database
 * seeded before each test. DispatchActivity is driven by taking each intent it starts with next,
 * building that screen, acting on it, and feeding its result back through receiveResult, so the
 * tests follow the order in which the app routes its screens. Location work is checked through its
 * side effect: a users/{key}/location node appears once a job window has passed. Analytics are
 * checked through log lines under the "Crashlytics" tag.
 */
package com.sytalia.ryze

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.Button
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.sytalia.ryze.auth.facebook.FacebookLoginActivity
import com.sytalia.ryze.chat.MessagesActivity
import com.sytalia.ryze.location.LocationPermissionActivity
import com.sytalia.ryze.tutorial.TutorialActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import timber.log.Timber
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Before
    fun setUp() {
        seedDatabase()
    }

    /**
     * Reads one database path once and blocks until the answer arrives.
     */
    private fun read(path: String): Any? {
        // Unit marks "no answer yet" because null is a real result for a missing node. A cancelled
        // read leaves it at Unit, so waitUntil keeps waiting.
        var value: Any? = Unit
        FirebaseDatabase.getInstance().reference.child(path).addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) { value = snapshot.value }
            override fun onCancelled(error: DatabaseError) {}
        })
        waitUntil { value != Unit }
        return value
    }

    /** Gives the device a last known location and lets one job window pass. */
    private fun passLocationWindow() {
        // The fix time of 1 gives the device a known last location before the window opens.
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setLastKnownLocation(
                LocationManager.GPS_PROVIDER,
                Location(LocationManager.GPS_PROVIDER).apply { latitude = 35.68; longitude = 139.76; time = 1 })
        // Advances the main looper one second past the window start. For example, a window start
        // of 60 gives 61 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(app.appSettings.locationUpdateWindowStart + 1L))
        waitUntil { true }
    }

    /**
     * nextStartedActivity takes the intent off the shadow's queue, so each started screen can be
     * checked only once. The component lookup fails on an intent that names no class.
     */
    private fun next(activity: Activity, expected: Class<*>): Intent =
            shadowOf(activity).nextStartedActivity.also { assertEquals(expected.name, it.component!!.className) }

    private fun assertOpensTokyo(dispatch: Activity) {
        assertEquals("tokyo", next(dispatch, MessagesActivity::class.java).getStringExtra("extra_chatroom_id"))
        assertTrue(dispatch.isFinishing)
    }

    private fun tracked() = ShadowLog.getLogsForTag("Crashlytics").map { it.msg }

    @Test
    fun bootPlantsLoggerAndRegistersLocationJobOnlyWhenGranted() {
        val user = signIn()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        passLocationWindow()
        // The process booted before the grant, so no job exists yet and one window passing writes
        // no location.
        assertNull(read("users/${user.key}/location"))  // the boot without permission registered no job

        val trees = Timber.treeCount()
        // Booting again now sees the grant. Each boot plants one more Timber tree, which is why
        // the count rises by exactly one.
        app.onCreate()
        assertEquals(trees + 1, Timber.treeCount())
        Timber.d("boot ${user.key}")
        // A debug line reaching the "Crashlytics" tag shows that the planted tree forwards Timber
        // logs there.
        assertTrue(ShadowLog.getLogsForTag("Crashlytics").any { it.msg == "boot ${user.key}" })
        assertEquals(user.key, app.userManager.currentUser.key)
        passLocationWindow()
        assertNotNull(read("users/${user.key}/location"))
    }

    @Test
    fun firstLaunchSignsInAsksPermissionShowsTutorialThenOpensTokyo() {
        val dispatch = Robolectric.buildActivity(DispatchActivity::class.java).setup().get()

        val loginIntent = next(dispatch, FacebookLoginActivity::class.java)
        val login = Robolectric.buildActivity(FacebookLoginActivity::class.java, loginIntent).setup().get()
        login.findViewById<View>(R.id.facebookLogin).performClick()
        // Login finishes asynchronously, so the result code can only be read once the activity is
        // finishing.
        waitUntil { login.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(login).resultCode)
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        assertEquals(listOf("facebook.com"), app.appSettings.currentUser.providers)
        assertEquals(uid, app.userManager.currentUser.key)
        assertNotNull(read("users/$uid"))
        assertTrue(tracked().contains("Event Agree Facebook Login, attributes: No attribute"))
        // Each result must be fed back to dispatch before the next screen is started.
        shadowOf(dispatch).receiveResult(loginIntent, Activity.RESULT_OK, null)

        val permissionIntent = next(dispatch, LocationPermissionActivity::class.java)
        val permission = Robolectric.buildActivity(LocationPermissionActivity::class.java, permissionIntent).setup().get()
        permission.findViewById<View>(R.id.allowAccess).performClick()
        val request = shadowOf(permission).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.ACCESS_COARSE_LOCATION), request.requestedPermissions.toList())
        // The permission is granted on the shadow before the callback runs, so the app sees the
        // same state a real grant would leave.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        // 0 is PackageManager.PERMISSION_GRANTED.
        permission.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(0))
        assertTrue(permission.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(permission).resultCode)
        shadowOf(dispatch).receiveResult(permissionIntent, Activity.RESULT_OK, null)
        assertTrue(tracked().contains("Event Agree Location Permission, attributes: {status=Always}"))
        assertTrue(app.appSettings.locationPermissionRequestedAt > 0)

        val tutorialIntent = next(dispatch, TutorialActivity::class.java)
        val tutorial = Robolectric.buildActivity(TutorialActivity::class.java, tutorialIntent).setup().get()
        val pager = tutorial.findViewById<ViewPager>(R.id.pager)
        val left = tutorial.findViewById<Button>(R.id.leftButton)
        val right = tutorial.findViewById<Button>(R.id.rightButton)
        // On the first page the left button is hidden rather than gone, so the layout does not
        // shift.
        assertEquals(View.INVISIBLE, left.visibility)
        right.performClick()
        // One step right reaches the last page, where the right button reads done. The tutorial
        // therefore has two pages.
        assertEquals(1, pager.currentItem)
        assertEquals(tutorial.getString(R.string.done), right.text.toString())
        assertEquals(View.VISIBLE, left.visibility)
        left.performClick()
        assertEquals(0, pager.currentItem)
        assertEquals(tutorial.getString(R.string.next), right.text.toString())
        assertEquals(View.INVISIBLE, left.visibility)
        // From page 0 the first click only turns the page. The second click, on the last page,
        // finishes with RESULT_OK.
        right.performClick()
        assertFalse(tutorial.isFinishing)
        right.performClick()
        assertTrue(tutorial.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(tutorial).resultCode)
        shadowOf(dispatch).receiveResult(tutorialIntent, Activity.RESULT_OK, null)

        assertOpensTokyo(dispatch)
        assertTrue(app.appSettings.hasShownTutorial)
        passLocationWindow()
        // This location comes from the job registered after the grant, without rebooting the app.
        assertNotNull(read("users/$uid/location"))  // the job registered after the grant has run
    }

    @Test
    fun nextLaunchGoesStraightToTheRoom() {
        signIn()
        skipFirstLaunchScreens()
        // Stored user and settings must survive this second onCreate for dispatch to skip login,
        // permission and tutorial.
        app.onCreate()  // a new process reads the stored user and settings
        assertOpensTokyo(Robolectric.buildActivity(DispatchActivity::class.java).setup().get())
    }

    @Test
    fun comingToForegroundClearsUnreadNotification() {
        val user = signIn()
        skipFirstLaunchScreens()
        FirebaseDatabase.getInstance().reference.child("users/${user.key}/unreadNotification").setValue(true)
        var resets = 0
        // Counts transitions to idle, so the clearing work must make the resource busy and then
        // idle again exactly once.
        app.idlingResource.registerIdleTransitionCallback { resets++ }
        Robolectric.buildActivity(DispatchActivity::class.java).setup()
        waitUntil { read("users/${user.key}/unreadNotification") == false }
        waitUntil { resets == 1 && app.idlingResource.isIdleNow }
    }

    @Test
    fun dispatchResultsRouteLoginPermissionAndTutorial() {
        val dispatch = Robolectric.buildActivity(DispatchActivity::class.java).setup().get()
        val login = next(dispatch, FacebookLoginActivity::class.java)
        // A cancelled login starts login again and does not move to the next screen.
        shadowOf(dispatch).receiveResult(login, Activity.RESULT_CANCELED, null)
        val loginAgain = next(dispatch, FacebookLoginActivity::class.java)

        signIn()
        shadowOf(dispatch).receiveResult(loginAgain, Activity.RESULT_OK, null)
        val permission = next(dispatch, LocationPermissionActivity::class.java)
        // Cancelling the permission screen still counts as having asked: it logs a reject and sets
        // the request time, and the tutorial follows.
        shadowOf(dispatch).receiveResult(permission, Activity.RESULT_CANCELED, null)
        assertTrue(tracked().contains("Event Reject Location Permission, attributes: No attribute"))
        assertTrue(app.appSettings.locationPermissionRequestedAt > 0)
        val tutorial = next(dispatch, TutorialActivity::class.java)
        // A cancelled tutorial is still marked as shown and goes on to the room.
        shadowOf(dispatch).receiveResult(tutorial, Activity.RESULT_CANCELED, null)
        assertTrue(app.appSettings.hasShownTutorial)
        assertOpensTokyo(dispatch)

        // Permission answered when the tutorial was already shown: straight to the room.
        app.appSettings.locationPermissionRequestedAt = 0
        // The stored user and the shown tutorial remain, so only the permission screen comes
        // before the room.
        val second = Robolectric.buildActivity(DispatchActivity::class.java).setup().get()
        shadowOf(second).receiveResult(next(second, LocationPermissionActivity::class.java), Activity.RESULT_OK, null)
        assertOpensTokyo(second)

        // Permission already granted on a first run: no permission screen, the tutorial comes next.
        app.appSettings.locationPermissionRequestedAt = 0
        app.appSettings.hasShownTutorial = false
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        // With the permission already held, dispatch goes straight to the tutorial even though the
        // request time is 0.
        next(Robolectric.buildActivity(DispatchActivity::class.java).setup().get(), TutorialActivity::class.java)
    }
}
