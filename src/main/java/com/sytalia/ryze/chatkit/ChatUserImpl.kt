/*
 * Presents a data User as a chatkit user and falls back to a default avatar.
 */
package com.sytalia.ryze.chatkit

import com.sytalia.ryze.data.User

class ChatUserImpl(val user: User) : ChatUser() {

    /**
     * Must be assigned before getAvatar runs for a blank photo such as " ", or the lateinit read
     * throws.
     */
    lateinit var defaultAvatar: String

    override fun getAvatar(): String {
        return if (user.photo.isNotBlank()) {
            user.photo
        }
        else {
            defaultAvatar
        }
    }

    override fun getName(): String {
        return user.name
    }

    override fun getId(): String {
        return user.key
    }

    override fun accept(visitor: UserVisitor) {
        visitor.visit(this)
    }
}
