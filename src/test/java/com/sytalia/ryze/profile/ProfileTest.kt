/*
 * Opens ProfileActivity under Robolectric, once for a stored user and once with no user at all.
 * The first test saves Bob's description while signed in as Bob, then signs in as Alice, so the
 * screen shows someone else's profile, and the up button finishes it. Without a user id extra,
 * loading fails and an alert shows the failure text; its positive button closes the activity.
 */
package com.sytalia.ryze.profile

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.sytalia.ryze.R
import com.sytalia.ryze.app
import com.sytalia.ryze.seedDatabase
import com.sytalia.ryze.signIn
import com.sytalia.ryze.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class ProfileTest {

    @Before
    fun setUp() {
        seedDatabase()
    }

    @Test
    fun showsSomeonesProfileAndUpCloses() {
        val bob = signIn("token-bob", "Bob")
        var saved = false
        app.userManager.save(bob.copy(description = "From Osaka")).subscribe { saved = true }
        // Waits for the save to finish before signing out.
        waitUntil { saved }
        app.userManager.signOut()
        signIn("token-alice", "Alice")

        val intent = Intent(app, ProfileActivity::class.java).putExtra(ProfileActivity.EXTRA_USER_ID, bob.key)
        val activity = Robolectric.buildActivity(ProfileActivity::class.java, intent).setup().get()
        // The name arrives after loading, so the test waits for it before checking the rest.
        waitUntil { activity.findViewById<TextView>(R.id.textView).text.toString() == "Bob" }
        assertEquals("From Osaka", activity.findViewById<TextView>(R.id.textView2).text.toString())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.avatar).visibility)

        shadowOf(activity).clickMenuItem(android.R.id.home)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun missingUserShowsErrorAndCloses() {
        val activity = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
        // No EXTRA_USER_ID is passed, so loading the profile fails.
        waitUntil { ShadowAlertDialog.getLatestAlertDialog() != null }
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals(app.getString(R.string.load_profile_failed), shadowOf(dialog).message.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { activity.isFinishing }
    }
}
