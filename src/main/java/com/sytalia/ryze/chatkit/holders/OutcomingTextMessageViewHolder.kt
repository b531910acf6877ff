/*
 * Extends the chatkit outgoing text holder with two inflated action buttons and an OpenGraph
 * binder. The constructor inflates the buttons into actionButtonContainer, then builds the view
 * and binder pairs once. Each onBind runs super first, then every binder in list order. Unlike the
 * outgoing image holder, it leaves the message time alone, and it binds no location indicator,
 * translation or name.
 */
package com.sytalia.ryze.chatkit.holders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout
import com.sytalia.ryze.R
import com.sytalia.ryze.chatkit.ChatMessage
import com.sytalia.ryze.chatkit.ViewBinder
import com.sytalia.ryze.chatkit.action.LikeActionBinder
import com.sytalia.ryze.chatkit.action.ReplyActionBinder
import com.sytalia.ryze.chatkit.opengraph.OpenGraphMetaBinder
import com.stfalcon.chatkit.messages.MessageHolders

open class OutcomingTextMessageViewHolder(itemView: View) : MessageHolders.OutcomingTextMessageViewHolder<ChatMessage>(itemView) {
    private var binders: List<Pair<View, ViewBinder>>? = null
    init {
        for (i in 0 until getActionButtonCounts()) {
            getInflater().inflate(R.layout.layout_action_button, null).also {
                // Inflated with no parent, so the WRAP_CONTENT params given to addView are the
                // only layout params the button gets.
                itemView.findViewById<LinearLayout>(R.id.actionButtonContainer).addView(
                    it, LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT))
            }
        }
        // Needs the loop to finish first, because the pairs read button children 0 and 1.
        // Overrides of the open methods are called from init, before subclass state is set.
        binders = getViewBinders()
    }

    override fun onBind(message: ChatMessage?) {
        super.onBind(message)
        message?.also { chatMessage ->
            binders?.forEach { (view, binder) ->
                binder.bind(view, chatMessage)
            }
        }
    }

    open fun getActionButtonCounts(): Int = 2
    open fun getViewBinders(): List<Pair<View, ViewBinder>> = listOf(Pair(itemView.findViewById<LinearLayout>(R.id.actionButtonContainer).getChildAt(0), ReplyActionBinder()),
        Pair(itemView.findViewById<LinearLayout>(R.id.actionButtonContainer).getChildAt(1), LikeActionBinder()),
        Pair(itemView, OpenGraphMetaBinder(itemView.context, R.drawable.shape_outcoming_message, R.drawable.shape_outcoming_message_with_meta, R.drawable.shape_outcoming_meta_secondary))
    )
    private fun getInflater(): LayoutInflater {
        return LayoutInflater.from(itemView.context)
    }
}
