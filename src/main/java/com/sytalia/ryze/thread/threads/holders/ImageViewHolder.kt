package com.sytalia.ryze.thread.threads.holders

import android.view.View
import android.widget.ImageView
import com.sytalia.ryze.R
import com.sytalia.ryze.common.util.rxbus.RxBus
import com.sytalia.ryze.event.ViewThreadEvent
import com.sytalia.ryze.thread.threads.ThreadViewMeta
import com.stfalcon.chatkit.commons.ImageLoader

// View lookup used by this holder's layout
private val View.image: ImageView get() = findViewById(R.id.image)

/**
 * Shows the image of a message and opens its thread when tapped.
 */
class ImageViewHolder(itemView: View) : BaseViewHolder(itemView) {

    override fun bind(data: ThreadViewMeta, imageLoader: ImageLoader) {
        super.bind(data, imageLoader)
        // The adapter picks this holder only for a message with an image url.
        imageLoader.loadImage(itemView.image, data.meta.message?.imageUrl)

        itemView.setOnClickListener {
            // A missing message key is sent as an empty string, matching TextViewHolder.
            RxBus.default.post(ViewThreadEvent("${data.meta.message?.key ?: ""}", "threads"))
        }
    }
}
