/*
 * Runs a one-time Firebase query for a page of messages and passes the result to
 * MessagesValueListener, which uses this subscriber's chatroom.
 */
package com.sytalia.ryze.model

import com.sytalia.ryze.data.Chatroom
import com.sytalia.ryze.data.Message
import com.google.firebase.database.FirebaseDatabase
import io.reactivex.FlowableEmitter
import io.reactivex.FlowableOnSubscribe

internal class MessagesSubscriber(
    private val parent: MessagesLookup,
    val chatroom: Chatroom
) :
        FlowableOnSubscribe<List<Message>> {

    override fun subscribe(subscriber: FlowableEmitter<List<Message>>) {
        // Keys are ordered, capped at endingAtMessageId inclusive, and the last amount + 1 are
        // kept: with amount 20, at most 21 messages, the end message among them.
        FirebaseDatabase.getInstance().reference.child("chatrooms/${parent.roomId}/messages")
                .orderByKey().limitToLast(parent.amount + 1)
                .endAt(parent.endingAtMessageId)
                .addListenerForSingleValueEvent(MessagesValueListener(this, subscriber))
    }

}
