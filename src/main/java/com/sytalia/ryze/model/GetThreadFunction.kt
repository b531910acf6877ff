/*
 * Loads the thread a message belongs to as a Flowable<Thread> by reading chatrooms/<chatroom
 * key>/threads/<thread> once. The node's map becomes a Thread whose key is set to the node's key,
 * and then the flowable completes. A missing chatroom or a missing node ends it with a "Thread not
 * found" error. As an object it keeps no state, so one instance serves every call.
 */
package com.sytalia.ryze.model

import com.sytalia.ryze.data.Message
import com.sytalia.ryze.data.Thread
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableOnSubscribe
import io.reactivex.functions.Function

internal object GetThreadFunction : Function<Message, Flowable<Thread>> {
    override fun apply(message: Message): Flowable<Thread> =
            Flowable.create(FlowableOnSubscribe<Thread> { emitter ->
                if (message.chatroom == null) {
                    emitter.onError(RuntimeException("Thread not found"))
                    return@FlowableOnSubscribe
                }

                FirebaseDatabase
                    .getInstance()
                    .reference
                    .child("chatrooms/${message.chatroom.key}/threads/${message.thread}")
                    .addListenerForSingleValueEvent(object: ValueEventListener {
                        override fun onDataChange(snapshot: DataSnapshot?) {
                            if (emitter.isCancelled) return
                            // A null snapshot ends the callback without emitting, completing or
                            // failing.
                            if (snapshot == null) return

                            // An existing node whose value is not a map, such as a plain string,
                            // emits nothing but still completes.
                            if (snapshot.exists()) {
                                (snapshot.value as? Map<*, *>)
                                    ?.let { Thread(it) }
                                    ?.also { emitter.onNext(it.copy(key = snapshot.key)) }

                                emitter.onComplete()
                            } else {
                                emitter.onError(RuntimeException("Thread not found"))
                            }
                        }

                        override fun onCancelled(error: DatabaseError?) {
                            if (emitter.isCancelled) return

                            // A null error is not forwarded to the emitter.
                            error?.also { emitter.onError(it.toException()) }
                        }
                    })
            }, BackpressureStrategy.BUFFER)
}
