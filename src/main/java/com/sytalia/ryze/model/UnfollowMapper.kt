/*
 * Maps a message to a one-shot Flowable that removes this mapper's user from the members of the
 * message's thread. Success emits true through UnfollowSuccessListener, and a failed removal
 * errors through UnfollowFailureListener.
 */
package com.sytalia.ryze.model

import com.sytalia.ryze.data.Message
import com.sytalia.ryze.data.User
import com.google.firebase.database.FirebaseDatabase

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableEmitter
import io.reactivex.FlowableOnSubscribe
import io.reactivex.functions.Function

class UnfollowMapper(val user: User) : Function<Message, Flowable<Boolean>> {
    override fun apply(message: Message): Flowable<Boolean> {
        return Flowable.create(object : FlowableOnSubscribe<Boolean> {
            override fun subscribe(emitter: FlowableEmitter<Boolean>) {
                // A message without a thread has no members node to edit, so the Flowable errors
                // at once and nothing is written.
                if (message.thread == null) {
                    if (emitter.isCancelled) {
                        return
                    }
                    emitter.onError(RuntimeException("This message has no thread"))
                    return
                }
                // The path joins the chatroom key and thread id, then members and the user's key.
                // Removing that one child leaves the other members in place.
                FirebaseDatabase.getInstance().reference
                        .child("/chatrooms/${message.chatroom?.key}/threads/${message.thread}")
                        .child("members")
                        .child(user.key)
                        .removeValue()
                        .addOnSuccessListener(UnfollowSuccessListener(emitter)::onSuccess)
                        .addOnFailureListener(UnfollowFailureListener(emitter)::onFailure)
            }
        }, BackpressureStrategy.BUFFER)
    }
}
