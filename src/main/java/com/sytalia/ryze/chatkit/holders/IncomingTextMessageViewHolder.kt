/*
 * Extends the chatkit incoming text holder with two inflated action buttons, a location indicator,
 * an OpenGraph binder, a translation binder and the speaker's name. Buttons are inflated into
 * actionButtonContainer in the constructor before the pair list is built, once per holder. Each
 * onBind runs super first so the base text binding is in place, then every binder in list order,
 * then sets the name.
 */
package com.sytalia.ryze.chatkit.holders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout
import android.widget.ImageView
import android.widget.TextView
import com.sytalia.ryze.R
import com.sytalia.ryze.chatkit.ChatMessage
import com.sytalia.ryze.chatkit.ViewBinder
import com.sytalia.ryze.chatkit.action.LikeActionBinder
import com.sytalia.ryze.chatkit.action.ReplyActionBinder
import com.sytalia.ryze.chatkit.avatar.LocationIndicatorBinder
import com.sytalia.ryze.chatkit.opengraph.OpenGraphMetaBinder
import com.sytalia.ryze.chatkit.translation.TranslationBinder
import com.stfalcon.chatkit.messages.MessageHolders

open class IncomingTextMessageViewHolder(itemView: View) : MessageHolders.IncomingTextMessageViewHolder<ChatMessage>(itemView) {
    private var binders: List<Pair<View, ViewBinder>>? = null
    init {
        for (i in 0 until getActionButtonCounts()) {
            // Inflated with no parent, so the root's layout params are lost; the WRAP_CONTENT
            // params given to addView supply them.
            getInflater().inflate(R.layout.layout_action_button, null).also {
                itemView.findViewById<LinearLayout>(R.id.actionButtonContainer).addView(
                    it, LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT))
            }
        }
        // Order matters: the pairs reference button children 0 and 1, which exist only after the
        // loop. Overrides of these open methods run during construction, before subclass fields
        // are initialized.
        binders = getViewBinders()
    }

    override fun onBind(message: ChatMessage?) {
        super.onBind(message)
        message?.also { chatMessage ->
            binders?.forEach { (view, binder) ->
                binder.bind(view, chatMessage)
            }
            // A null message leaves the binders and the name untouched.
            itemView.findViewById<TextView>(R.id.name).text = chatMessage.speaker.name
        }
    }

    open fun getActionButtonCounts(): Int = 2
    /**
     * The last two pairs bind the whole itemView. The OpenGraph binder receives the incoming
     * bubble drawables, and because binders run in list order, the translation binder runs after
     * it on each bind.
     */
    open fun getViewBinders(): List<Pair<View, ViewBinder>> = listOf(Pair(itemView.findViewById<LinearLayout>(R.id.actionButtonContainer).getChildAt(0), ReplyActionBinder()),
        Pair(itemView.findViewById<LinearLayout>(R.id.actionButtonContainer).getChildAt(1), LikeActionBinder()),
        Pair(itemView.findViewById<ImageView>(R.id.locationIndicator), LocationIndicatorBinder()),
        Pair(itemView, OpenGraphMetaBinder(itemView.context, R.drawable.shape_incoming_message, R.drawable.shape_incoming_message_with_meta, R.drawable.shape_incoming_meta_secondary)),
        Pair(itemView, TranslationBinder())
    )
    private fun getInflater(): LayoutInflater {
        return LayoutInflater.from(itemView.context)
    }
}
