/*
 * Checks the push messaging services: incoming messages become notifications that open the
 * chatroom, and a refreshed token is saved on the signed-in user. Services are built with
 * Robolectric.setupService and their callbacks are called directly. Posted notifications are read
 * through the shadow of the notification manager. The last test swaps the service's user manager
 * for one whose save fails and checks that no error reaches the global RxJava handler.
 */
package com.sytalia.ryze.messaging

import android.app.NotificationManager
import android.content.Context
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.RemoteMessage
import com.sytalia.ryze.DispatchActivity
import com.sytalia.ryze.R
import com.sytalia.ryze.app
import com.sytalia.ryze.data.User
import com.sytalia.ryze.model.UserManager
import com.sytalia.ryze.seedDatabase
import com.sytalia.ryze.signIn
import com.sytalia.ryze.unhandledRxErrors
import com.sytalia.ryze.waitUntil
import io.reactivex.Observable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MessagingTest {

    @Before
    fun setUp() {
        seedDatabase()
    }

    /**
     * A getter, so every use takes the shadow of the notification manager afresh.
     */
    private val notifications
        get() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    @Test
    fun pushWithNotificationPostsOneThatOpensTheRoom() {
        val service = Robolectric.setupService(FirebaseMessagingService::class.java)
        // A data-only message with no notification part posts nothing.
        service.onMessageReceived(RemoteMessage(null, mapOf("roomId" to "tokyo")))
        assertTrue(notifications.allNotifications.isEmpty())

        service.onMessageReceived(RemoteMessage(RemoteMessage.Notification("Ryze", "Hello"), mapOf("roomId" to "tokyo")))
        // single() fails unless exactly one notification was posted.
        val notification = notifications.allNotifications.single()
        assertEquals("Ryze" to "Hello", shadowOf(notification).contentTitle.toString() to shadowOf(notification).contentText.toString())
        assertEquals(R.drawable.ic_notification_ryze, notification.smallIcon.resId)
        // The content intent is a pending intent; its saved intent must start DispatchActivity
        // with the room id as an extra.
        val opens = shadowOf(notification.contentIntent).savedIntent
        assertEquals(DispatchActivity::class.java.name, opens.component!!.className)
        assertEquals("tokyo", opens.getStringExtra("roomId"))
    }

    @Test
    fun tokenRefreshSavesTokenOnSignedInUser() {
        val user = signIn(name = "Alice")
        var saved = false
        // Storing "old" first means a later match with the current token shows that the refresh
        // overwrote it.
        app.userManager.save(user.copy(fcmId = "old")).subscribe { saved = true }
        waitUntil { saved }

        Robolectric.setupService(FirebaseInstanceIdService::class.java).onTokenRefresh()
        var stored: User? = null
        // Each poll subscribes to a fresh read, so the loop ends once the stored fcmId equals the
        // current token.
        waitUntil {
            app.userManager.get(user.key).subscribe { stored = it }
            stored?.fcmId == FirebaseInstanceId.getInstance().token
        }
        // The name survives, so saving the token kept the user's other fields.
        assertEquals("Alice", stored!!.name)
    }

    @Test
    fun aFailedTokenSaveIsNotAnUnhandledError() {
        signIn(name = "Alice")
        val service = Robolectric.setupService(FirebaseInstanceIdService::class.java)
        // Delegation passes every UserManager call to the app's manager except save, which fails
        // at once.
        service.userManager = object : UserManager by app.userManager {
            override fun save(user: User): Observable<User> = Observable.error(RuntimeException("Network error"))
        }
        // unhandledRxErrors gathers errors that reach the global handler during the block; an
        // empty list means the service dealt with the failed save itself.
        assertEquals(emptyList<Throwable>(), unhandledRxErrors { service.sendRegistrationToServer("new-token") })
    }
}
