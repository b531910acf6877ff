/*
 * Adapts a chatroom key and ChatroomIndex to chatkit's dialog interface, and substitutes an empty
 * string for a missing photo URL or name.
 */
package com.sytalia.ryze.chatkit

import com.sytalia.ryze.data.ChatroomIndex
import com.sytalia.ryze.data.Message
import com.sytalia.ryze.data.User
import com.stfalcon.chatkit.commons.models.IDialog
import com.stfalcon.chatkit.commons.models.IUser

/**
 * Class representing dialog information (chatroom)
 */
class Dialog(val key: String, val chatroomIndex: ChatroomIndex) : IDialog<ChatMessage> {

    /**
     * Holds the latest message given to setLastMessage and stays null until a non-null one
     * arrives.
     */
    private var lastMessage: ChatMessage? = null

    override fun getId(): String {
        return key
    }

    override fun getDialogPhoto(): String {
        return chatroomIndex.photoUrl ?: ""
    }

    override fun getDialogName(): String {
        return chatroomIndex.name ?: ""
    }

    override fun getUsers(): MutableList<out IUser> {
        // TODO Send list of participants
        return mutableListOf(ChatUserImpl(User()))
    }

    override fun getLastMessage(): ChatMessage {
        // TODO Return last message
        return lastMessage ?: ChatMessage(Message(key = key), ChatUserImpl(User()))
    }

    override fun setLastMessage(message: ChatMessage?) {
        // A null argument is ignored, so the previous last message is kept.
        if (message != null) {
            lastMessage = message
        }
    }

    override fun getUnreadCount(): Int {
        // TODO Number of unread messages
        return 0
    }
}
