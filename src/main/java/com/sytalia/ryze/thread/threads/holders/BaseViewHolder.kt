package com.sytalia.ryze.thread.threads.holders

import android.text.format.DateUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.sytalia.ryze.R
import com.sytalia.ryze.thread.threads.ThreadViewMeta
import com.sytalia.ryze.thread.threads.ThreadsAdapter
import com.stfalcon.chatkit.commons.ImageLoader

// View lookups for the parts a thread row layout may show; a layout without one skips it
private val View.avatar: ImageView? get() = findViewById(R.id.avatar)
private val View.name: TextView? get() = findViewById(R.id.name)
private val View.messageTime: TextView? get() = findViewById(R.id.messageTime)
private val View.unread: TextView? get() = findViewById(R.id.unread)
private val View.members: LinearLayout? get() = findViewById(R.id.members)

/**
 * Shows the parts every thread row can have: the speaker of the last message with the avatar, the
 * time the thread was last updated, the unread count and the members' avatars.
 */
open class BaseViewHolder(itemView: View) : ThreadsAdapter.ViewHolder<ThreadViewMeta>(itemView) {

    override fun bind(data: ThreadViewMeta, imageLoader: ImageLoader) {
        itemView.avatar?.let { avatar ->
            // A row without a speaker keeps no recycled avatar.
            avatar.setImageDrawable(null)
            data.speaker?.let { imageLoader.loadImage(avatar, it.avatar) }
        }
        itemView.name?.text = data.speaker?.name
        itemView.messageTime?.text = DateUtils.getRelativeTimeSpanString(data.updateTime)
        itemView.unread?.apply {
            text = data.meta.threadIndex.unread.toString()
            visibility = if (data.meta.threadIndex.unread > 0) View.VISIBLE else View.GONE
        }
        itemView.members?.apply {
            removeAllViews()
            data.members.forEach { member ->
                val avatar = ImageView(context)
                addView(avatar, LinearLayout.LayoutParams(layoutParams.height, layoutParams.height))
                imageLoader.loadImage(avatar, member.avatar)
            }
        }
    }
}
