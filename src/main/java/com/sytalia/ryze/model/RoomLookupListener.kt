/*
 * Resolves a message index entry to its chatroom id, emitting that id and completing, or
 * signalling an error when the entry is missing or the read is cancelled.
 */
package com.sytalia.ryze.model

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import io.reactivex.FlowableEmitter

class RoomLookupListener(private val emitter: FlowableEmitter<String>) : ValueEventListener {
    override fun onCancelled(error: DatabaseError?) {
        if (emitter.isCancelled) return

        if (error != null) {
            emitter.onError(error.toException())
        } else {
            emitter.onError(RuntimeException("Unknown error"))
        }
    }

    override fun onDataChange(snapshot: DataSnapshot?) {
        // Results arriving after downstream cancellation are dropped.
        if (emitter.isCancelled) return

        if (snapshot != null) {
            if (snapshot.exists()) {
                val map = snapshot.value as? Map<*, *>
                // An existing entry that is not a map emits nothing, so the stream completes
                // empty.
                if (map != null) {
                    val chatroomId = map["chatroomId"] as String
                    emitter.onNext(chatroomId)
                }
            } else {
                emitter.onError(RuntimeException("Message not found"))
            }
            emitter.onComplete()
        }
    }
}
