/*
 * Reads one message node once, at the chatroom's key under chatrooms and the lookup's messageId
 * under its messages, then passes the result, the chatroom and the emitter to
 * MessageValueListener.
 */
package com.sytalia.ryze.model

import com.sytalia.ryze.data.Chatroom
import com.sytalia.ryze.data.Message
import com.google.firebase.database.FirebaseDatabase
import io.reactivex.FlowableEmitter
import io.reactivex.FlowableOnSubscribe

internal class MessageSubscriber(
    private val parent: MessageLookup,
    val chatroom: Chatroom
) :
        FlowableOnSubscribe<Message> {

    override fun subscribe(subscriber: FlowableEmitter<Message>) {
        FirebaseDatabase.getInstance().reference.child("chatrooms/${chatroom.key}/messages/${parent.messageId}")
                .addListenerForSingleValueEvent(MessageValueListener(chatroom, subscriber))
    }

}
