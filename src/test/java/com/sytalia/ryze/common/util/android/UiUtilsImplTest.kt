/*
 * Checks that UiUtilsImpl.runOnUiThread, called with a delay of 0 from a plain background thread,
 * runs its Runnable on the main looper.
 */
package com.sytalia.ryze.common.util.android

import android.os.Looper
import com.sytalia.ryze.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UiUtilsImplTest {

    @Test
    fun runOnUiThreadFromABackgroundThreadRunsOnTheMainThread() {
        val uiUtils = UiUtilsImpl()
        var ranOn: Looper? = null
        val caller = Thread { uiUtils.runOnUiThread(Runnable { ranOn = Looper.myLooper() }, 0) }
        caller.start()
        caller.join()
        // join only ensures the post was made; the Runnable runs later, when the main looper
        // processes it.
        waitUntil { ranOn != null }
        assertEquals(Looper.getMainLooper(), ranOn)
    }
}
