/*
 * Declares the chat contract: reading and watching messages in rooms, sending text and images,
 * membership, muting and likes. Every method except the two send methods returns an RxJava
 * Flowable, and those two return nothing, so callers get no result from a send.
 */
package com.sytalia.ryze.model

import com.sytalia.ryze.data.Message
import io.reactivex.Flowable

interface ChatManager {

    // Messages

    fun listenToMessage(messageId: String): Flowable<Operation<Message>>

    fun listenTo(roomId: String): Flowable<Operation<Message>>

    fun getLast(roomId: String, limit: Int): Flowable<Operation<Message>>

    /**
     * Emits a whole page as one List, unlike listenTo and getLast, which emit one Operation per
     * message.
     */
    fun getMessagesOf(roomId: String, endingAtMessageId: String, amount: Int): Flowable<List<Operation<Message>>>

    fun getMessage(messageId: String): Flowable<Message>

    fun delete(messageId: String): Flowable<Boolean>

    // Chatrooms

    fun sendMessageTo(chatroomId: String, text: String)

    fun sendImageTo(chatroomId: String, image: ByteArray, filename: String)

    fun getMembersOf(threadId: String): Flowable<List<String>>

    fun isMuted(chatroomId: String): Flowable<Boolean>

    fun mute(chatroomId: String): Flowable<Boolean>

    fun unmute(chatroomId: String): Flowable<Boolean>

    fun join(chatroomId: String, userId: String): Flowable<Boolean>

    fun like(messageId: String): Flowable<Boolean>

    fun unlike(messageId: String): Flowable<Boolean>

    fun listenToLikesOf(userId: String): Flowable<Operation<Message>>

}
