/*
 * Extends the chatkit outgoing image holder with two inflated action buttons and hides the message
 * time. The constructor inflates the buttons into actionButtonContainer, then builds the binder
 * list once. onBind runs super, hides the time, then runs each binder in list order. Unlike the
 * incoming holders, it binds no location indicator and sets no name.
 */
package com.sytalia.ryze.chatkit.holders

import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout
import android.widget.TextView
import com.sytalia.ryze.R
import com.sytalia.ryze.chatkit.ChatMessage
import com.sytalia.ryze.chatkit.ViewBinder
import com.sytalia.ryze.chatkit.action.LikeActionBinder
import com.sytalia.ryze.chatkit.action.ReplyActionBinder
import com.stfalcon.chatkit.messages.MessageHolders

open class OutcomingImageMessageViewHolder(itemView: View) : MessageHolders.OutcomingImageMessageViewHolder<ChatMessage>(itemView) {
    private var binders: List<Pair<View, ViewBinder>>? = null
    init {
        for (i in 0 until getActionButtonCounts()) {
            getInflater().inflate(R.layout.layout_action_button, null).also {
                // Inflated with no parent, so the explicit WRAP_CONTENT params given to addView
                // provide the layout params.
                itemView.findViewById<LinearLayout>(R.id.actionButtonContainer).addView(
                    it, LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT))
            }
        }
        // Must follow the loop, since the pairs take button children 0 and 1; the open methods run
        // during construction, before subclass fields exist.
        binders = getViewBinders()
    }

    override fun onBind(message: ChatMessage?) {
        super.onBind(message)
        // Hidden after super.onBind on every bind, so it overrides whatever the base holder set,
        // and it is hidden even when message is null.
        itemView.findViewById<TextView>(R.id.messageTime).visibility = GONE
        message?.also { chatMessage ->
            binders?.forEach { (view, binder) ->
                binder.bind(view, chatMessage)
            }
        }
    }

    open fun getActionButtonCounts(): Int = 2
    open fun getViewBinders(): List<Pair<View, ViewBinder>> = listOf(Pair(itemView.findViewById<LinearLayout>(R.id.actionButtonContainer).getChildAt(0), ReplyActionBinder()),
        Pair(itemView.findViewById<LinearLayout>(R.id.actionButtonContainer).getChildAt(1), LikeActionBinder())
    )
    private fun getInflater(): LayoutInflater {
        return LayoutInflater.from(itemView.context)
    }
}
