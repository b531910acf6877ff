/*
 * Renders a message's like control inside a chat view and toggles the like when the view is
 * tapped. bind shows the like count label only when the count is above zero. It tints the icon
 * with the accent colour if the current user's key is in the message's likes map, and blue-grey
 * otherwise. It then sets a click listener that calls unlike or like on the thread manager and
 * logs to the tracker on success. The dependencies are field-injected in init, so they are set
 * before bind runs.
 */
package com.sytalia.ryze.thread.action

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
import com.sytalia.ryze.model.ThreadManager
import com.sytalia.ryze.model.UserManager
import com.sytalia.ryze.tracker.Tracker
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import timber.log.Timber
import javax.inject.Inject

class ThreadLikeActionBinder
    : ViewBinder {

    @Inject lateinit var userManager: UserManager
    @Inject lateinit var threadManager: ThreadManager
    @Inject lateinit var tracker: Tracker


    // Injection runs at construction; bind reads the lateinit userManager, threadManager and
    // tracker, which would throw if they were not yet set.
    init {
        RyzeApplication.appComponent.inject(this)

    }

    override fun bind(view: View, message: ChatMessage) {

        val msg = message.message

        val likeCount = getLikeCount(msg)

        if (likeCount > 0) {
            view.findViewById<TextView>(R.id.label).text = likeCount.toString()
            view.findViewById<TextView>(R.id.label).visibility = View.VISIBLE
        } else {
            view.findViewById<TextView>(R.id.label).visibility = View.GONE
        }

        // Read once per bind; the click listener below reuses this user instead of reading the
        // current user again at tap time.
        val currentUser = userManager.currentUser

        if (isLiked(currentUser.key, msg)) {
            // The drawable is mutated before tinting, so icons sharing it keep their own tint; a
            // recycled view keeps this tint until the next bind sets it again.
            val tintedDrawable = view.findViewById<ImageView>(R.id.icon).drawable.mutate()
            DrawableCompat.setTint(tintedDrawable, ContextCompat.getColor(view.getContext(), R.color.colorAccent))
        } else {
            val tintedDrawable = view.findViewById<ImageView>(R.id.icon).drawable.mutate()
            DrawableCompat.setTint(tintedDrawable, ContextCompat.getColor(view.getContext(), R.color.blueGrey))
        }

        view.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {

                // Checked again on tap against the msg object captured by bind, so the choice
                // between unlike and like follows what its likes map holds at that moment.
                if (isLiked(currentUser.key, msg)) {

                    threadManager.unlike(msg.key)
                            .subscribe(object : Consumer<Boolean> {
                                override fun accept(t: Boolean) {
                                    // Null message text falls back to a fixed label, so the
                                    // tracker always receives a string; the emitted Boolean is not
                                    // inspected.
                                    tracker.logUnlikeMessage(msg.key, msg.text?: "No Content")
                                }
                            }, object : Consumer<Throwable> {
                                override fun accept(t: Throwable) {
                                    Timber.e(t, "Unlike message failed")
                                }
                            }, object : Action {
                                override fun run() {
                                    Timber.d("Message unliked")
                                }
                            })

                } else {

                    threadManager.like(msg.key)
                            .subscribe(object : Consumer<Boolean> {
                                override fun accept(t: Boolean) {
                                    tracker.logLikeMessage(msg.key, msg.text?: "No Content")
                                }
                            }, object : Consumer<Throwable> {
                                override fun accept(t: Throwable) {
                                    Timber.e(t, "Like message failed")
                                }
                            }, object : Action {
                                override fun run() {
                                    Timber.d("Message liked")
                                }
                            })

                }
            }
        })

    }

    // A null totalLikes counts as zero, which makes bind hide the label.
    private fun getLikeCount(message: Message): Long {
        return message.totalLikes ?: 0
    }

    // True only when likes is non-null and has a key equal to userId; the entry values are
    // ignored. Example: with likes keyed a and b, userId b gives true; with likes null, the result
    // is false.
    internal fun isLiked(userId: String, message: Message): Boolean {

        val likes = message.likes

        if (likes != null) {
            val likesForUser = likes.filterKeys { it == userId }

            return !likesForUser.isEmpty()
        }

        return false

    }

}
