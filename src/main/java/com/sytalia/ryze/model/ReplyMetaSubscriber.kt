/*
 * Looks up a reply's location in messageIndex by reply id and emits it once as a ReplyMeta. The
 * snapshot is mapped with Firebase's class mapping. A missing entry and one that cannot be mapped
 * end the stream with different errors.
 */
package com.sytalia.ryze.model

import com.sytalia.ryze.model.ThreadManager.ReplyMeta
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import io.reactivex.FlowableEmitter
import io.reactivex.FlowableOnSubscribe

internal class ReplyMetaSubscriber(private val replyId: String) : FlowableOnSubscribe<ReplyMeta> {
    override fun subscribe(emitter: FlowableEmitter<ReplyMeta>) {
        FirebaseDatabase.getInstance()
                .reference
                .child("messageIndex/$replyId")
                .addListenerForSingleValueEvent(object : ValueEventListener {
                    override fun onCancelled(error: DatabaseError?) {
                        if (emitter.isCancelled) return
                        if (error != null) {
                            emitter.onError(error.toException())
                        }
                    }

                    override fun onDataChange(snapshot: DataSnapshot?) {
                        if (emitter.isCancelled) return
                        if (snapshot != null) {
                            if (snapshot.exists()) {
                                // getValue with a class relies on Firebase's bean mapping, so
                                // ReplyMeta needs a no-argument constructor and property names
                                // that match the stored fields.
                                val value = snapshot.getValue(ReplyMeta::class.java)
                                if (value != null) {
                                    emitter.onNext(value)
                                } else {
                                    emitter.onError(RuntimeException("Reply meta malformed"))
                                }
                            } else {
                                // An absent index entry is reported as not found, the same message
                                // ReplyFlowableFactory uses when the reply node itself is missing.
                                emitter.onError(RuntimeException("Reply not found"))
                            }
                        }
                    }
                })
    }
}
