/*
 * Builds four view-to-binder pairs for an incoming text message: ThreadLikeActionBinder on the
 * first action button, LocationIndicatorBinder on the location indicator, and both
 * OpenGraphMetaBinder and TranslationBinder on the root item view; one action button is reported.
 */
package com.sytalia.ryze.thread.holders

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import com.sytalia.ryze.R
import com.sytalia.ryze.chatkit.ViewBinder
import com.sytalia.ryze.chatkit.avatar.LocationIndicatorBinder
import com.sytalia.ryze.chatkit.holders.IncomingTextMessageViewHolder
import com.sytalia.ryze.chatkit.opengraph.OpenGraphMetaBinder
import com.sytalia.ryze.chatkit.translation.TranslationBinder
import com.sytalia.ryze.thread.action.ThreadLikeActionBinder

class ThreadIncomingTextMessageViewHolder(itemView: View) :
    IncomingTextMessageViewHolder(itemView) {

    override fun getViewBinders(): List<Pair<View, ViewBinder>> = listOf(
        (itemView.findViewById<LinearLayout>(R.id.actionButtonContainer).getChildAt(0) to ThreadLikeActionBinder()),
        (itemView.findViewById<ImageView>(R.id.locationIndicator) to LocationIndicatorBinder()),
        (itemView to OpenGraphMetaBinder(
            itemView.context,
            R.drawable.shape_incoming_message,
            R.drawable.shape_incoming_message_with_meta,
            R.drawable.shape_incoming_meta_secondary
        )),
        (itemView to TranslationBinder())
    )

    override fun getActionButtonCounts() = 1

}
