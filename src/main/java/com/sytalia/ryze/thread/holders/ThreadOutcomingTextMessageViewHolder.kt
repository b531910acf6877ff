/*
 * Pairs an outgoing text message's first action button with ThreadLikeActionBinder and its root
 * item view with an OpenGraphMetaBinder, and reports one action button; unlike the incoming text
 * holder, no location indicator or translation binder is added.
 */
package com.sytalia.ryze.thread.holders

import android.view.View
import android.widget.LinearLayout

import com.sytalia.ryze.R
import com.sytalia.ryze.chatkit.ViewBinder
import com.sytalia.ryze.chatkit.holders.OutcomingTextMessageViewHolder
import com.sytalia.ryze.chatkit.opengraph.OpenGraphMetaBinder
import com.sytalia.ryze.thread.action.ThreadLikeActionBinder

class ThreadOutcomingTextMessageViewHolder(itemView: View) :
    OutcomingTextMessageViewHolder(itemView) {

    override fun getViewBinders(): List<Pair<View, ViewBinder>> = listOf(
        (itemView.findViewById<LinearLayout>(R.id.actionButtonContainer).getChildAt(0) to ThreadLikeActionBinder()),
        (itemView to OpenGraphMetaBinder(
            itemView.context,
            R.drawable.shape_outcoming_message,
            R.drawable.shape_outcoming_message_with_meta,
            R.drawable.shape_outcoming_meta_secondary
        ))
    )

    override fun getActionButtonCounts() = 1
}
