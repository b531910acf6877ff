/*
 * Given a chatroom, builds a Flowable that emits one page of messages ending at a given message
 * id; MessagesSubscriber reads the room id, page size and end id from this object.
 */
package com.sytalia.ryze.model

import com.sytalia.ryze.data.Chatroom
import com.sytalia.ryze.data.Message
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.functions.Function

internal class MessagesLookup(
    val roomId: String,
    val amount: Int,
    val endingAtMessageId: String
) : Function<Chatroom, Flowable<List<Message>>> {
    override fun apply(chatroom: Chatroom): Flowable<List<Message>> {
        return Flowable.create<List<Message>>(MessagesSubscriber(this, chatroom), BackpressureStrategy.BUFFER)
    }
}
