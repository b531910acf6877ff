/*
 * Pairs the first child of an outgoing text message's action button container with a
 * LikeActionBinder and reports one action button; unlike the incoming holders, no location
 * indicator is bound.
 */
package com.sytalia.ryze.thread.holders

import android.view.View
import android.widget.LinearLayout

import com.sytalia.ryze.R
import com.sytalia.ryze.chatkit.ViewBinder
import com.sytalia.ryze.chatkit.action.LikeActionBinder
import com.sytalia.ryze.chatkit.holders.OutcomingTextMessageViewHolder

class OriginalMsgOutcomingTextMessageViewHolder(itemView: View) : OutcomingTextMessageViewHolder(itemView){

    override fun getViewBinders(): List<Pair<View, ViewBinder>> = listOf(
        (itemView.findViewById<LinearLayout>(R.id.actionButtonContainer).getChildAt(0) to LikeActionBinder())
    )

    override fun getActionButtonCounts() = 1
}
