/*
 * Records when the current user entered a message's thread by setting their lastEntered to the
 * server time, but only for users listed among the thread's members. The thread is reloaded
 * through impl.get(messageId), while the chatroom key comes from the incoming Message, so both
 * must refer to the same thread.
 */
package com.sytalia.ryze.model

import com.sytalia.ryze.data.Message
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ServerValue
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.functions.Function

internal class EnterMapper(private val impl: ThreadManagerImpl, private val messageId: String) : Function<Message, Flowable<Boolean>> {

    override fun apply(data: Message): Flowable<Boolean> {

        // Each Thread emitted by impl.get triggers its own membership check and, for members, its
        // own write.
        return impl.get(messageId).flatMap { thread ->

            // Only members of the thread get their last entered time updated
            if (thread.members?.containsKey(impl.userManager.currentUser.key) == true) {
                Flowable.create<Boolean>({ emitter ->
                    FirebaseDatabase.getInstance().reference
                            .child("/chatrooms/${data.chatroom?.key}/threads/${thread.key}/members/${impl.userManager.currentUser.key}/lastEntered")
                            .setValue(ServerValue.TIMESTAMP)
                            .addOnSuccessListener {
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

                }, BackpressureStrategy.BUFFER)

            } else {
                // Non-members, or a thread with no members map, get false with no write.
                Flowable.just(false)
            }
        }
    }

}
