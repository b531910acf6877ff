/*
 * Checks that tapping the terms link on the Facebook login screen hands a view intent for the
 * terms page to another activity. The test builds the activity against a freshly seeded database
 * and reads the intent it started back from its Robolectric shadow.
 */
package com.sytalia.ryze.auth.facebook

import android.content.Intent
import com.sytalia.ryze.R
import com.sytalia.ryze.seedDatabase
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FacebookLoginActivityTest {

    @Before
    fun setUp() = seedDatabase()

    @Test
    fun termsLinkOpensTermsPage() {
        val login = Robolectric.buildActivity(FacebookLoginActivity::class.java).setup().get()
        login.findViewById<android.view.View>(R.id.terms).performClick()
        val started = shadowOf(login).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals("http://vr.app.example/terms", started.dataString)
    }
}
