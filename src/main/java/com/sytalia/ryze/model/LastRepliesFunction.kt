/*
 * Maps a chatroom id to a Flowable of the latest replies in one thread, read once from
 * chatrooms/<chatroomId>/threads/<threadId>/replies. The query orders replies by their sendTime
 * child and keeps only the last limit of them. Each one is emitted as a Message carrying its node
 * key, and then the flowable completes. Its input has the same form as the chatroom id that
 * ChatroomIdSubscriber emits, so the two can be chained.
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

internal class LastRepliesFunction(
        private val threadId: String,
        private val limit: Int
) : Function<String, Flowable<Message>> {
    override fun apply(chatroomId: String): Flowable<Message> =
            Flowable.create<Message>(FlowableOnSubscribe { emitter ->
                FirebaseDatabase
                    .getInstance()
                    .reference
                    .child("chatrooms/$chatroomId/threads/$threadId/replies")
                    .orderByChild("sendTime")
                    .limitToLast(limit)
                    .addListenerForSingleValueEvent(object : ValueEventListener {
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

                            snapshot
                                ?.takeIf(DataSnapshot::exists)
                                ?.also {
                                    // Children whose value is not a map are skipped, so fewer than
                                    // limit messages can be emitted.
                                    it.children.forEach { messageChild ->
                                        (messageChild.value as? Map<*, *>)
                                            ?.let { Message(it) }
                                            ?.also { emitter.onNext(it.copy(key = messageChild.key)) }
                                    }
                                }

                            // Completes with no items when the replies node is missing or empty.
                            emitter.onComplete()
                        }

                    })
            }, BackpressureStrategy.BUFFER)

}
