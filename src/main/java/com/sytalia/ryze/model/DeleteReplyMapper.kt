/*
 * Deletes one reply, identified by replyId, from the thread that a ReplyMeta points to, emitting
 * true and completing on success or signalling the removal's error.
 */
package com.sytalia.ryze.model

import com.google.firebase.database.FirebaseDatabase
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.functions.Function

internal class DeleteReplyMapper(private val replyId: String) : Function<ThreadManager.ReplyMeta, Flowable<Boolean>> {

    override fun apply(replyMeta: ThreadManager.ReplyMeta): Flowable<Boolean> {

        // Destructuring takes ReplyMeta's first two components in declaration order, so chatroomId
        // and threadId depend on that order.
        val (chatroomId, threadId) = replyMeta

        // The removal runs on each subscription, not when apply is called.
        return Flowable.create<Boolean>({ emitter ->

            FirebaseDatabase.getInstance().reference
                    .child("chatrooms")
                    .child(chatroomId)
                    .child("threads")
                    .child(threadId)
                    .child("replies")
                    .child(replyId)
                    .removeValue()
                    .addOnSuccessListener {
                        emitter.onNext(true)
                        emitter.onComplete()
                    }
                    .addOnFailureListener {
                        emitter.onError(it)
                    }

        }, BackpressureStrategy.BUFFER)
    }

}
