/*
 * Wraps a data Message and its speaker as a chatkit message that may carry an image, mapping the
 * key to the id and the send time to a date.
 */
package com.sytalia.ryze.chatkit

import com.sytalia.ryze.data.Message
import com.stfalcon.chatkit.commons.models.IMessage
import com.stfalcon.chatkit.commons.models.IUser
import com.stfalcon.chatkit.commons.models.MessageContentType
import java.util.Date

class ChatMessage(val message: Message, val speaker: IUser) : IMessage, MessageContentType.Image {

    /**
     * Computed once from sendTime, which Date reads as epoch milliseconds.
     */
    private val createdAt: Date = Date(message.sendTime)

    override fun getImageUrl(): String? {
        return message.imageUrl
    }

    override fun getId(): String {
        return message.key
    }

    override fun getUser(): IUser {
        return speaker
    }

    override fun getText(): String {
        return message.text ?: ""
    }

    override fun getCreatedAt(): Date {
        return createdAt
    }
}
