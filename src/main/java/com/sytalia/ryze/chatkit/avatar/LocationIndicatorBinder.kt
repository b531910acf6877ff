/*
 * Shows a location indicator view only for messages whose speaker counts as local to the message's
 * chatroom, and removes it from layout otherwise.
 */
package com.sytalia.ryze.chatkit.avatar

import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import com.sytalia.ryze.chatkit.ChatMessage
import com.sytalia.ryze.chatkit.ViewBinder
import com.sytalia.ryze.data.Message
import com.sytalia.ryze.util.contains
import java.util.concurrent.TimeUnit
import kotlin.math.abs

class LocationIndicatorBinder : ViewBinder {
    override fun bind(locationIndicator: View, message: ChatMessage) {
        if (isLocal(message.message)) {
            locationIndicator.visibility = VISIBLE
        } else {
            // GONE rather than INVISIBLE, so a hidden indicator takes up no space in the row.
            locationIndicator.visibility = GONE
        }
    }

    // A speaker is local when their location, updated within the last day, lies inside the chatroom's region.
    private fun isLocal(message: Message): Boolean {
        val chatroom = message.chatroom
        val speaker = message.speaker
        // abs makes the one-day window work both ways: an updatedAt two hours ahead of the device
        // clock gives 7,200,000 ms, which is under 86,400,000, so it still counts as fresh.
        if (speaker?.location != null
            && abs(speaker.location.updatedAt - System.currentTimeMillis()) < TimeUnit.DAYS.toMillis(1)
            && chatroom != null
            && chatroom.region != null
        ) {
            return chatroom.region.contains(speaker.location.lat, speaker.location.lng)
        }
        // A missing speaker location, an update older than a day, or a missing chatroom or region
        // all end up here and hide the indicator.
        return false
    }
}
