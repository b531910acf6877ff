/*
 * Turns one snapshot of replies into a stream of Operation<Message> events. Each reply map is
 * wrapped as Operation.Add with its node key, and the stream completes after the first data
 * change. A database cancellation becomes an error.
 */
package com.sytalia.ryze.model

import com.sytalia.ryze.data.Message
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import io.reactivex.FlowableEmitter

class LastRepliesListener(
        private val emitter: FlowableEmitter<Operation<Message>>
) : ValueEventListener {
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
            ?.apply {
                // Children that are not maps are skipped and do not fail the stream.
                children.forEach {
                    (it.value as? Map<*, *>)
                        ?.let { Message(it) }
                        ?.let { message -> message.copy(key = it.key) }
                        ?.also { message -> emitter.onNext(Operation.Add(message)) }
                }
            }
        // Completing here ends the stream after one delivery, even if the listener was attached
        // for continuous updates.
        emitter.onComplete()
    }
}
