/*
 * Binds a chat message's like action: the label shows the like count and is hidden when the count
 * is zero or absent, and the bookmark icon is tinted accent if the current user has liked the
 * message or blue-grey if not. A click calls ChatManager to like or unlike the message. The init
 * block injects the dependencies from the application component, so that component must exist
 * before the binder is built.
 */
package com.sytalia.ryze.chatkit.action

import android.support.v4.content.ContextCompat
import android.support.v4.graphics.drawable.DrawableCompat
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.sytalia.ryze.R
import com.sytalia.ryze.RyzeApplication
import com.sytalia.ryze.chatkit.ChatMessage
import com.sytalia.ryze.chatkit.ViewBinder
import com.sytalia.ryze.data.Message
import com.sytalia.ryze.model.ChatManager
import com.sytalia.ryze.model.UserManager
import com.sytalia.ryze.tracker.Tracker
import javax.inject.Inject
import timber.log.Timber

class LikeActionBinder : ViewBinder {

    @Inject
    lateinit var chatManager: ChatManager
    @Inject
    lateinit var userManager: UserManager
    @Inject
    lateinit var tracker: Tracker

    init {
        RyzeApplication.appComponent.inject(this)
    }

    override fun bind(view: View, message: ChatMessage) {
        val data = message.message
        val likeCount = getLikeCount(data)
        if (likeCount > 0) {
            view.findViewById<TextView>(R.id.label).text = likeCount.toString()
            view.findViewById<TextView>(R.id.label).visibility = View.VISIBLE
        } else {
            view.findViewById<TextView>(R.id.label).visibility = View.GONE
        }

        // The icon is set before tinting because setTint works on whatever drawable the ImageView
        // holds at that moment.
        view.findViewById<ImageView>(R.id.icon).setImageDrawable(
                ContextCompat.getDrawable(view.context, R.drawable.ic_bookmark_24dp)
        )
        // The user is read once at bind time and captured by the click listener, along with the
        // message data.
        val currentUser = userManager.currentUser
        if (isLiked(currentUser.key, data)) {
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

        // Toggles the like state of the message for the current user
        view.setOnClickListener {
            // The like state is checked again on each click, but against the message captured at
            // bind, so the choice only changes after the view is bound again with fresh data.
            if (isLiked(currentUser.key, data)) {
                chatManager.unlike(data.key)
                        .subscribe({
                            // Tracking runs in the item callback and the completion callback only
                            // logs, so a call that completes without emitting is not tracked. A
                            // message with null text is logged as "No Content".
                            tracker.logUnlikeMessage(data.key, data.text ?: "No Content")
                        }, { e ->
                            Timber.e(e, "Unlike message failed")
                        }, {
                            Timber.d("Message unliked")
                        })
            } else {
                chatManager.like(data.key)
                        .subscribe({
                            tracker.logLikeMessage(data.key, data.text ?: "No Content")
                        }, { e ->
                            Timber.e(e, "Like message failed")
                        }, {
                            Timber.d("Message liked")
                        })
            }
        }
    }

    private fun getLikeCount(message: Message): Long {
        // A null totalLikes counts as 0, which hides the label.
        return message.totalLikes ?: 0L
    }

    internal fun isLiked(userId: String, message: Message): Boolean {
        val likes = message.likes
        // This returns true if any like entry's key equals userId, and false if the likes list is
        // null. For example, likes keyed a and b with userId b gives true.
        return likes?.filter { like -> like.key == userId }?.isNotEmpty() ?: false
    }
}
