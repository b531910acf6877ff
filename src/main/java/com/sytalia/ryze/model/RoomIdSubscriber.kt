/*
 * Finds which chatroom holds a message by reading its messageIndex entry once; RoomLookupListener
 * emits the chatroomId string found there.
 */
package com.sytalia.ryze.model

import com.google.firebase.database.FirebaseDatabase
import io.reactivex.FlowableEmitter
import io.reactivex.FlowableOnSubscribe

internal class RoomIdSubscriber(private val messageId: String) : FlowableOnSubscribe<String> {
    override fun subscribe(emitter: FlowableEmitter<String>) {
        FirebaseDatabase.getInstance().reference.child("messageIndex/$messageId").addListenerForSingleValueEvent(
                RoomLookupListener(emitter)
        )
    }
}
