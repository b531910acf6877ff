/*
 * Pairs views of an incoming image message with binders, using ThreadLikeActionBinder rather than
 * LikeActionBinder for the first action button, plus a LocationIndicatorBinder for the location
 * indicator, and reports one action button.
 */
package com.sytalia.ryze.thread.holders

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import com.sytalia.ryze.R
import com.sytalia.ryze.chatkit.ViewBinder
import com.sytalia.ryze.chatkit.avatar.LocationIndicatorBinder
import com.sytalia.ryze.chatkit.holders.IncomingImageMessageViewHolder
import com.sytalia.ryze.thread.action.ThreadLikeActionBinder

class ThreadIncomingImageMessageViewHolder(itemView: View) :
    IncomingImageMessageViewHolder(itemView) {

    /**
     * The layout must contain actionButtonContainer, because getChildAt is called on the lookup
     * result without a null check.
     */
    override fun getViewBinders(): List<Pair<View, ViewBinder>> = listOf(
        (itemView.findViewById<LinearLayout>(R.id.actionButtonContainer).getChildAt(0) to ThreadLikeActionBinder()),
        (itemView.findViewById<ImageView>(R.id.locationIndicator) to LocationIndicatorBinder())
    )

    override fun getActionButtonCounts() = 1
}
