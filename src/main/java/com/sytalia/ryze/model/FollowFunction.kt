/*
 * Maps a message to a Flowable that makes the given user follow the message's thread by writing
 * that user's member entry under the thread in Firebase. The write sets lastEntered to server time
 * and mute to false. FollowOnSuccess and FollowOnFailure receive the emitter and report the
 * outcome.
 */
package com.sytalia.ryze.model

import com.sytalia.ryze.data.Message
import com.sytalia.ryze.data.User
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ServerValue
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableOnSubscribe
import io.reactivex.functions.Function

internal class FollowFunction(private val user: User) : Function<Message, Flowable<Boolean>> {
    override fun apply(message: Message): Flowable<Boolean> =
            Flowable.create<Boolean>(FlowableOnSubscribe { emitter ->
                if (message.thread == null) {
                    // Without a thread there is no path to write to, so the flowable fails at once
                    // and no write is made.
                    if (!emitter.isCancelled) {
                        emitter.onError(RuntimeException("This message has no thread"))
                    }
                    return@FlowableOnSubscribe
                }

                // ServerValue.TIMESTAMP is a placeholder that the database server replaces with
                // its own time in milliseconds, so lastEntered does not depend on the device
                // clock.
                val updates = mapOf(
                    "lastEntered" to ServerValue.TIMESTAMP,
                    "mute" to false
                )

                FirebaseDatabase
                    .getInstance()
                    .reference
                    .child("/chatrooms/${message.chatroom?.key}/threads/${message.thread}")
                    .child("members")
                    .child(user.key)
                    .setValue(updates)
                    .addOnSuccessListener(FollowOnSuccess(emitter))
                    .addOnFailureListener(FollowOnFailure(emitter))
            }, BackpressureStrategy.BUFFER)
}
