package com.sytalia.ryze

import android.content.Intent
import com.sytalia.ryze.auth.facebook.FacebookLoginActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Before
    fun setUp() = seedDatabase()

    @Test
    fun firstLaunchOpensFacebookLogin() {
        val dispatch = Robolectric.buildActivity(DispatchActivity::class.java).setup().get()
        val next: Intent = shadowOf(dispatch).nextStartedActivity
        assertEquals(FacebookLoginActivity::class.java.name, next.component!!.className)
    }
}
