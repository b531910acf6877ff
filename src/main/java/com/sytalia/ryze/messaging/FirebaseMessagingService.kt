/*
 * Turns incoming Firebase messages that carry a notification payload into a local notification
 * that opens DispatchActivity. The first sendNotification builds the launch intent with the room
 * id from the data map. The second wraps that intent in a PendingIntent and posts the
 * notification. Data-only messages show nothing.
 */
package com.sytalia.ryze.messaging

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.support.v4.app.NotificationCompat

import com.sytalia.ryze.DispatchActivity
import com.sytalia.ryze.R
import com.google.firebase.messaging.RemoteMessage

class FirebaseMessagingService : com.google.firebase.messaging.FirebaseMessagingService() {
    override fun onMessageReceived(remoteMessage: RemoteMessage?) {

        remoteMessage?.let { received ->
            received.notification?.let {
                // handle the notification
                this.sendNotification(it.title, it.body, received.data)
            }
        }
    }

    private fun sendNotification(title: String?, message: String?, data: Map<String, String>?) {
        val intent = Intent(this, DispatchActivity::class.java)

        // Only roomId is passed on, and a missing key leaves the intent without that extra.
        data?.get("roomId")?.let {
            intent.putExtra("roomId", it)
        }

        sendNotification(title, message, intent)
    }

    private fun sendNotification(title: String?, message: String?, intent: Intent) {
        // With a fixed request code and FLAG_UPDATE_CURRENT, every notification shares one
        // PendingIntent and overwrites its extras, so an earlier notification opens with the
        // latest roomId.
        val pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_UPDATE_CURRENT)

        val notificationBuilder = NotificationCompat.Builder(this)

        title?.let { if(!it.isBlank()) notificationBuilder.setContentTitle(title) }
        message?.let { if(!it.isBlank()) notificationBuilder.setContentText(message) }

        notificationBuilder.setContentIntent(pendingIntent)
        notificationBuilder.setSmallIcon(R.drawable.ic_notification_ryze)
        notificationBuilder.setAutoCancel(true)

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // A constant id makes each notification replace the previous one instead of stacking.
        val notificationId = 0

        notificationManager.notify(notificationId, notificationBuilder.build())
    }
}
