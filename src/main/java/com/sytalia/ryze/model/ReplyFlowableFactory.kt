/*
 * Turns a ReplyMeta, the type ReplyMetaSubscriber emits, into a cold Flowable that reads one reply
 * once from its chatroom thread. The first two components of the meta pick the chatroom and
 * thread, and replyId picks the reply. The snapshot is then converted into a Message that carries
 * the reply's database key.
 */
package com.sytalia.ryze.model

import com.sytalia.ryze.data.Message
import com.sytalia.ryze.model.ThreadManager.ReplyMeta
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableEmitter
import io.reactivex.FlowableOnSubscribe
import io.reactivex.functions.Function

internal class ReplyFlowableFactory(private val replyId: String) : Function<ReplyMeta, Flowable<Message>> {
    override fun apply(meta: ReplyMeta): Flowable<Message> {
        // Destructuring takes component1 and component2 of ReplyMeta in declaration order, so
        // reordering its properties would change the path read here.
        val (chatroomId, threadId) = meta
        return Flowable.create(object : FlowableOnSubscribe<Message> {
            override fun subscribe(emitter: FlowableEmitter<Message>) {
                FirebaseDatabase.getInstance()
                        .reference
                        .child("chatrooms/$chatroomId/threads/$threadId/replies/$replyId")
                        .addListenerForSingleValueEvent(object : ValueEventListener {
                            override fun onCancelled(error: DatabaseError?) {
                                if (emitter.isCancelled) return
                                // A cancellation without an error object still ends the stream
                                // with an error.
                                if (error != null)
                                    emitter.onError(error.toException())
                                else
                                    emitter.onError(RuntimeException("Unknown exception"))
                            }

                            override fun onDataChange(snapshot: DataSnapshot?) {
                                if (emitter.isCancelled) return
                                if (snapshot != null) {
                                    if (snapshot.exists()) {
                                        // A node holding a plain value instead of child fields
                                        // fails this safe cast and is reported as malformed rather
                                        // than throwing.
                                        val value = snapshot.value as? Map<String, Any>
                                        if (value != null) {
                                            // The map holds only the node's children and not its
                                            // key, so the key is set from the snapshot with copy.
                                            emitter.onNext(Message(value).copy(key = snapshot.key))
                                        } else {
                                            emitter.onError(RuntimeException("Reply meta malformed"))
                                        }
                                    } else {
                                        emitter.onError(RuntimeException("Reply not found"))
                                    }
                                }
                            }
                        })
            }
        }, BackpressureStrategy.BUFFER)
    }
}
