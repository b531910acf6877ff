/*
 * Writes a new thread record under the chatroom's threads list and reports the outcome as a
 * one-shot Flowable: true and then completion on success, or the write's error on failure. Nothing
 * is written if the subscriber has already cancelled.
 */
package com.sytalia.ryze.model

import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ServerValue
import io.reactivex.FlowableEmitter
import io.reactivex.FlowableOnSubscribe

internal class CreateInternalSubscriber(
        private val messageId: String,
        private val chatroomId: String) : FlowableOnSubscribe<Boolean> {

    override fun subscribe(emitter: FlowableEmitter<Boolean>) {
        if (emitter.isCancelled) {
            return
        }

        // lastUpdated is a placeholder that the Firebase server replaces with its own time on
        // write.
        val thread = mapOf(
                "messageId" to messageId,
                "lastUpdated" to ServerValue.TIMESTAMP)

        FirebaseDatabase.getInstance()
                .reference
                .child("chatrooms/$chatroomId/threads")
                .push()
                .setValue(thread)
                .addOnSuccessListener {
                    // A callback arriving after cancellation emits nothing.
                    if (!emitter.isCancelled) {
                        emitter.onNext(true)
                        emitter.onComplete()
                    }
                }
                .addOnFailureListener { error ->
                    if (!emitter.isCancelled) {
                        emitter.onError(error)
                    }
                }
    }

}
