/*
 * Pairs the first child of an outgoing image message's action button container with
 * ThreadLikeActionBinder and reports one action button; no location indicator or other binder is
 * added.
 */
package com.sytalia.ryze.thread.holders

import android.view.View
import android.widget.LinearLayout

import com.sytalia.ryze.R
import com.sytalia.ryze.chatkit.ViewBinder
import com.sytalia.ryze.chatkit.holders.OutcomingImageMessageViewHolder
import com.sytalia.ryze.thread.action.ThreadLikeActionBinder

class ThreadOutcomingImageMessageViewHolder(itemView: View) :
    OutcomingImageMessageViewHolder(itemView) {

    override fun getViewBinders(): List<Pair<View, ViewBinder>> = listOf(
        itemView.findViewById<LinearLayout>(R.id.actionButtonContainer).getChildAt(0) to ThreadLikeActionBinder(),
    )

    override fun getActionButtonCounts() = 1
}
