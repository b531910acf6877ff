/*
 * Renders a plain-text thread row: after the base class bind it puts the message text into one
 * TextView and makes a click post a view-thread event keyed by the message.
 */
package com.sytalia.ryze.thread.threads.holders

import android.annotation.SuppressLint
import android.view.View
import android.widget.TextView
import com.sytalia.ryze.R
import com.sytalia.ryze.common.util.rxbus.RxBus
import com.sytalia.ryze.event.ViewThreadEvent
import com.sytalia.ryze.thread.threads.ThreadViewMeta
import com.stfalcon.chatkit.commons.ImageLoader

// View lookup used by this holder's layout
private val View.messageText: TextView get() = findViewById(R.id.messageText)

class TextViewHolder(itemView: View) : BaseViewHolder(itemView) {

    @SuppressLint("SetTextI18n")
    override fun bind(data: ThreadViewMeta, imageLoader: ImageLoader) {
        super.bind(data, imageLoader)
        // With no message this sets null, which a TextView shows as empty text.
        itemView.messageText.text = data.meta.message?.text

        itemView.setOnClickListener {
            // A missing key is sent as an empty string, as in the link row.
            RxBus.default.post(ViewThreadEvent("${data.meta.message?.key ?: ""}", "threads"))
        }
    }
}
