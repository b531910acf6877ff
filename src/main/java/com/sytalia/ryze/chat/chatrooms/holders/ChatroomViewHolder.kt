/*
 * Binds one chatroom Dialog into a chatkit list row, with a blurred background from the photo URL,
 * an icon from the icon URL, a fixed caption, the name, and click handlers. Rows are reused, so
 * each bind clears both images before loading.
 */
package com.sytalia.ryze.chat.chatrooms.holders

import android.support.constraint.ConstraintLayout
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.sytalia.ryze.R
import com.sytalia.ryze.chatkit.Dialog
import de.hdodenhof.circleimageview.CircleImageView
import com.stfalcon.chatkit.dialogs.DialogsListAdapter

class ChatroomViewHolder(itemView: View): DialogsListAdapter.DialogViewHolder<Dialog>(itemView) {

    override fun onBind(chatroom: Dialog?) {
        // Clearing first stops a recycled row from showing the previous chatroom's background when
        // the new one has no photo URL.
        itemView.findViewById<ImageView>(R.id.itemBackground).setImageDrawable(null)
        // The background, like the icon, is loaded only when its URL exists.
        chatroom?.chatroomIndex?.photoUrl?.let {
            backgroundImageLoader.loadImage(itemView.findViewById<ImageView>(R.id.itemBackground), it)
        }
        // The icon is loaded only when an icon URL exists; the old one is cleared first.
        itemView.findViewById<CircleImageView>(R.id.icon).setImageDrawable(null)
        chatroom?.chatroomIndex?.iconUrl?.let {
            imageLoader?.loadImage(itemView.findViewById<CircleImageView>(R.id.icon), it)
        }

        itemView.findViewById<TextView>(R.id.textView).text = itemView.context.getString(R.string.lets_talk_about)
        itemView.findViewById<TextView>(R.id.textView2).text = chatroom?.chatroomIndex?.name
        // Listener
        onDialogClickListener?.let {
            itemView.findViewById<ConstraintLayout>(R.id.dialogContainer).setOnClickListener {
                onDialogClickListener.onDialogClick(chatroom)
            }
        }
        onLongItemClickListener?.let {
            itemView.findViewById<ConstraintLayout>(R.id.dialogContainer).setOnLongClickListener {
                onLongItemClickListener.onDialogLongClick(chatroom)
                // Returning true marks the long click as consumed.
                true
            }
        }

    }

    /**
     * Every background this holder loads is blurred with radius 1.
     */
    private val backgroundImageLoader = BlurImageLoader(itemView.context, 1)

}
