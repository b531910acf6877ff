/*
 * Converts a one-time query result into a single list of messages tagged with their keys and
 * chatroom, then completes; cancellation becomes an error.
 */
package com.sytalia.ryze.model

import com.sytalia.ryze.data.Message
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import io.reactivex.FlowableEmitter

class MessagesValueListener internal constructor(
    private val parent: MessagesSubscriber,
    private val subscriber: FlowableEmitter<List<Message>>
) :
        ValueEventListener {

    override fun onCancelled(error: DatabaseError?) {
        if (error != null) {
            subscriber.onError(error.toException())
        } else {
            subscriber.onError(RuntimeException("Unknown error"))
        }
    }

    override fun onDataChange(snapshot: DataSnapshot?) {
        // Children keep the query's key order; a null snapshot skips onNext, so the stream
        // completes empty.
        snapshot?.children?.map {
            val map = it.value as? Map<String, Any>
            if (map != null) {
                // Fields come from the map, while key and chatroom are set afterwards from the
                // snapshot and the subscriber.
                Message(map).copy(key = it.key, chatroom = parent.chatroom)
            } else {
                // Placeholder message for entries that are not a map
                Message(key = it.key, text = "", speakerId = "")
            }
        }?.let { subscriber.onNext(it) }
        subscriber.onComplete()
    }
}
