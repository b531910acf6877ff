/*
 * Binds a chat message's reply action: the label shows the reply count and is hidden when it is
 * zero or absent, and the dialog icon is tinted accent when repliedByUser is set or blue-grey
 * otherwise. A click posts a ViewThreadEvent on the default RxBus, so opening the thread is left
 * to whoever subscribes. Unlike the like binder, this one injects nothing and reads the reply
 * state from a flag on the message.
 */
package com.sytalia.ryze.chatkit.action

import android.support.v4.content.ContextCompat
import android.support.v4.graphics.drawable.DrawableCompat
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.sytalia.ryze.R
import com.sytalia.ryze.chatkit.ChatMessage
import com.sytalia.ryze.chatkit.ViewBinder
import com.sytalia.ryze.common.util.rxbus.RxBus
import com.sytalia.ryze.data.Message
import com.sytalia.ryze.event.ViewThreadEvent

class ReplyActionBinder : ViewBinder {

    override fun bind(view: View, message: ChatMessage) {
        val data = message.message

        val replyCount = getReplyCount(data)
        if (replyCount > 0) {
            view.findViewById<TextView>(R.id.label).text = replyCount.toString()
            view.findViewById<TextView>(R.id.label).visibility = View.VISIBLE
        } else {
            view.findViewById<TextView>(R.id.label).visibility = View.GONE
        }

        view.findViewById<ImageView>(R.id.icon).setImageDrawable(
                ContextCompat.getDrawable(view.context, R.drawable.ic_dialog)
        )

        if (data.repliedByUser) {
            DrawableCompat.setTint(
                    view.findViewById<ImageView>(R.id.icon).drawable,
                    ContextCompat.getColor(view.context, R.color.colorAccent)
            )
        } else {
            DrawableCompat.setTint(
                    view.findViewById<ImageView>(R.id.icon).drawable,
                    ContextCompat.getColor(view.context, R.color.blueGrey)
            )
        }

        view.setOnClickListener {
            // The event carries the message key and the fixed source tag "action_reply".
            RxBus.default.post(ViewThreadEvent(message.message.key, "action_reply"))
        }
    }

    private fun getReplyCount(message: Message): Long {
        // A null totalReplies counts as 0, which hides the label.
        return message.totalReplies ?: 0L
    }
}
