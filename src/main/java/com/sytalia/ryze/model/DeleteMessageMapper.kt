/*
 * Maps a chatroom id to a Flowable that deletes, from that chatroom in Firebase, the message whose
 * id was given to the constructor.
 */
package com.sytalia.ryze.model

import com.google.firebase.database.FirebaseDatabase
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableOnSubscribe
import io.reactivex.functions.Function

class DeleteMessageMapper(private val messageId: String): Function<String, Flowable<Boolean>> {
    override fun apply(chatroomId: String): Flowable<Boolean> {
        return Flowable.create(FlowableOnSubscribe<Boolean> { subscriber ->
            val firebase = FirebaseDatabase.getInstance()
            firebase.reference.child("chatrooms").child(chatroomId).child("messages").child(messageId).removeValue().addOnFailureListener{err ->
                subscriber.onError(err)
            }.addOnSuccessListener {
                // Success emits a single true and then completes; a failure arrives only as an
                // error and never as false.
                subscriber.onNext(true)
                subscriber.onComplete()
            }
        }, BackpressureStrategy.BUFFER)
    }
}
