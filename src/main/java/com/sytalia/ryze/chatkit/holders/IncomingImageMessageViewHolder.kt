/*
 * Extends the chatkit incoming image holder with action buttons, a location indicator and the
 * speaker's name. The constructor inflates the buttons into actionButtonContainer, then builds the
 * list of view and binder pairs once. Each onBind lets the base holder bind first, then runs every
 * pair in list order. Subclasses can change the button count and the pair list through the two
 * open methods.
 */
package com.sytalia.ryze.chatkit.holders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.sytalia.ryze.R
import com.sytalia.ryze.chatkit.ChatMessage
import com.sytalia.ryze.chatkit.ViewBinder
import com.sytalia.ryze.chatkit.action.LikeActionBinder
import com.sytalia.ryze.chatkit.action.ReplyActionBinder
import com.sytalia.ryze.chatkit.avatar.LocationIndicatorBinder
import com.stfalcon.chatkit.messages.MessageHolders

open class IncomingImageMessageViewHolder(itemView: View) : MessageHolders.IncomingImageMessageViewHolder<ChatMessage>(itemView) {
    private var binders: List<Pair<View, ViewBinder>>? = null
    init {
        for (i in 0 until getActionButtonCounts()) {
            // Inflated with no parent, so the root's own layout params are dropped; the explicit
            // WRAP_CONTENT params passed to addView replace them.
            getInflater().inflate(R.layout.layout_action_button, null).also {
                itemView.findViewById<LinearLayout>(R.id.actionButtonContainer).addView(
                    it, LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT))
            }
        }
        // Must run after the loop, because getViewBinders looks up buttons by child index 0 and 1
        // and so needs at least two children. Since it is open and called from init, an override
        // runs before the subclass's own fields are set.
        binders = getViewBinders()
    }

    override fun onBind(message: ChatMessage?) {
        super.onBind(message)
        message?.also { chatMessage ->
            binders?.forEach { (view, binder) ->
                binder.bind(view, chatMessage)
            }
            // Set after all binders have run; a null message skips both the binders and the name.
            itemView.findViewById<TextView>(R.id.name).text = chatMessage.speaker.name
        }
    }

    open fun getActionButtonCounts(): Int = 2
    open fun getViewBinders(): List<Pair<View, ViewBinder>> = listOf(Pair(itemView.findViewById<LinearLayout>(R.id.actionButtonContainer).getChildAt(0), ReplyActionBinder()),
        Pair(itemView.findViewById<LinearLayout>(R.id.actionButtonContainer).getChildAt(1), LikeActionBinder()),
        Pair(itemView.findViewById<ImageView>(R.id.locationIndicator), LocationIndicatorBinder())
    )
    private fun getInflater(): LayoutInflater {
        return LayoutInflater.from(itemView.context)
    }
}
