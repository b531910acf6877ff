/*
 * Pairs views of an incoming image message with binders: a LikeActionBinder for the first child of
 * the action button container and a LocationIndicatorBinder for the location indicator image, and
 * reports one action button.
 */
package com.sytalia.ryze.thread.holders

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import com.sytalia.ryze.R
import com.sytalia.ryze.chatkit.ViewBinder
import com.sytalia.ryze.chatkit.action.LikeActionBinder
import com.sytalia.ryze.chatkit.avatar.LocationIndicatorBinder
import com.sytalia.ryze.chatkit.holders.IncomingImageMessageViewHolder

class OriginalMsgIncomingImageMessageViewHolder(itemView: View) : IncomingImageMessageViewHolder(itemView) {

    /**
     * Calls getChildAt directly on the lookup result, so the layout must contain
     * actionButtonContainer, and getChildAt(0) yields null if that container has no children.
     */
    override fun getViewBinders(): List<Pair<View, ViewBinder>> = listOf(
        (itemView.findViewById<LinearLayout>(R.id.actionButtonContainer).getChildAt(0) to LikeActionBinder()),
        (itemView.findViewById<ImageView>(R.id.locationIndicator) to LocationIndicatorBinder())
    )

    override fun getActionButtonCounts() = 1

}
