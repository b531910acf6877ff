/*
 * Reads the current user's lastEntered timestamp for a thread as a Flowable<Long>. The thread
 * comes from impl.get(messageId) and the chatroom comes from the message passed to apply. For each
 * item that get emits, it makes one single-value read of the matching members/<current user
 * key>/lastEntered node. Each read emits at most one number, either the stored timestamp or -1,
 * and then completes. A database cancellation becomes an error.
 */
package com.sytalia.ryze.model

import com.sytalia.ryze.data.Message
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableOnSubscribe
import io.reactivex.functions.Function

internal class GetLastEnteredFunction(
        private val impl: ThreadManagerImpl,
        private val messageId: String
) : Function<Message, Flowable<Long>> {
    override fun apply(message: Message): Flowable<Long> =
        impl
            .get(messageId)
            .flatMap {
                Flowable.create(FlowableOnSubscribe<Long> { emitter ->
                    FirebaseDatabase
                        .getInstance()
                        .reference
                        .child("/chatrooms/${message.chatroom?.key}/threads/${it.key}/members/${impl.userManager.currentUser.key}/lastEntered")
                        .addListenerForSingleValueEvent(object: ValueEventListener {
                            override fun onCancelled(error: DatabaseError?) {
                                if (emitter.isCancelled) return

                                if (error != null) {
                                    emitter.onError(error.toException())
                                } else {
                                    emitter.onError(RuntimeException("Unknown exception"))
                                }
                            }

                            override fun onDataChange(snapshot: DataSnapshot?) {
                                if (emitter.isCancelled) return

                                if (snapshot != null) {
                                    // Only a Long counts as a timestamp. The database returns
                                    // integral numbers as Long, so a stored 1500 passes. A missing
                                    // node, a string or a fractional number falls to the else
                                    // branch.
                                    if (snapshot.exists() && snapshot.value is Long) {
                                        emitter.onNext(snapshot.value as Long)
                                    } else {
                                        // -1 marks a thread the user has never entered
                                        emitter.onNext(-1)
                                    }
                                }
                                // Completes even when the snapshot is null, and in that case the
                                // flowable ends without a value.
                                emitter.onComplete()
                            }
                        })
                }, BackpressureStrategy.BUFFER)
            }
}
