/*
 * Given a chatroom, builds a Flowable that reads one message by id through MessageSubscriber;
 * BUFFER keeps emitted values until the downstream requests them.
 */
package com.sytalia.ryze.model

import com.sytalia.ryze.data.Chatroom
import com.sytalia.ryze.data.Message
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.functions.Function

internal class MessageLookup(val messageId: String) : Function<Chatroom, Flowable<Message>> {
    override fun apply(chatroom: Chatroom): Flowable<Message> {
        return Flowable.create<Message>(MessageSubscriber(this, chatroom), BackpressureStrategy.BUFFER)
    }
}
