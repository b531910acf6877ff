/*
 * Looks up which chatroom a thread belongs to by reading threadIndex/<threadId>/chatroomId once
 * from Firebase Realtime Database and passing the result into an RxJava Flowable. The flowable
 * emits at most one string and then completes, or it fails with the database error.
 */
package com.sytalia.ryze.model

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import io.reactivex.FlowableEmitter
import io.reactivex.FlowableOnSubscribe

internal class ChatroomIdSubscriber(private val threadId: String) : FlowableOnSubscribe<String> {
    override fun subscribe(emitter: FlowableEmitter<String>) {
        FirebaseDatabase
                .getInstance()
                .reference
                .child("threadIndex/$threadId/chatroomId")
                .addListenerForSingleValueEvent(object: ValueEventListener {
                    override fun onCancelled(error: DatabaseError?) {
                        // Skips emitting once the subscriber has cancelled, because a cancelled
                        // emitter no longer delivers.
                        if (emitter.isCancelled) return

                        if (error != null) {
                            emitter.onError(error.toException())
                        } else {
                            // A cancellation without a DatabaseError still ends the stream with an
                            // error, so the subscriber is not left waiting.
                            emitter.onError(RuntimeException("Unknown exception"))
                        }
                    }

                    override fun onDataChange(snapshot: DataSnapshot?) {
                        if (emitter.isCancelled) return

                        // A missing node, or a value that is not a String such as a number, gives
                        // null, so nothing is emitted and the flowable completes empty.
                        val value = snapshot?.takeIf(DataSnapshot::exists)?.value as? String
                        value?.also { emitter.onNext(it) }
                        emitter.onComplete()
                    }
                })
    }
}
