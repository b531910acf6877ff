/*
 * Pushes one text reply under chatrooms/chatroomId/threads/to/replies and reports the result
 * through SendSuccessListener or SendFailureListener. Cancellation is checked only before the
 * write starts. After that, the listeners decide what reaches the emitter.
 */
package com.sytalia.ryze.model

import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ServerValue

import io.reactivex.FlowableEmitter
import io.reactivex.FlowableOnSubscribe

class SendTextSubscriber(
        private val mapper: SendTextMapper,
        private val chatroomId: String
) : FlowableOnSubscribe<Boolean> {

    override fun subscribe(emitter: FlowableEmitter<Boolean>) {
        if (!emitter.isCancelled) {
            // The user is read at subscription time, so a resubscribe stamps the reply with
            // whoever is current at that moment.
            val currentUser = mapper.manager.userManager.currentUser
            // The database replaces TIMESTAMP with its own clock when the write lands, so device
            // clocks do not decide the order of replies.
            val timestamp = ServerValue.TIMESTAMP
            // Push a new text reply to the thread.
            val map = mutableMapOf<String, Any?>(
                    "sendTime" to timestamp,
                    "speakerId" to currentUser.key,
                    "speakerName" to currentUser.name,
                    "text" to mapper.text
            )
            FirebaseDatabase.getInstance()
                    .reference
                    .child("chatrooms")
                    .child(chatroomId)
                    .child("threads")
                    .child(mapper.to)
                    .child("replies")
                    .push()
                    .setValue(map)
                    .addOnSuccessListener(SendSuccessListener(emitter)::onSuccess)
                    .addOnFailureListener(SendFailureListener(emitter)::onFailure)
        }
    }
}
