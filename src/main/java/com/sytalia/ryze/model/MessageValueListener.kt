/*
 * Turns one Firebase value event into a single Message on the given emitter, with the chatroom
 * attached, and then completes. Cancellation becomes an error unless downstream has already
 * cancelled.
 */
package com.sytalia.ryze.model

import com.sytalia.ryze.data.Chatroom
import com.sytalia.ryze.data.Message
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import io.reactivex.FlowableEmitter

class MessageValueListener(private val chatroom: Chatroom,
                           private val subscriber: FlowableEmitter<Message>) : ValueEventListener {
    override fun onCancelled(error: DatabaseError?) {
        // Returning early keeps an error from being sent to an emitter whose downstream has
        // cancelled.
        if (subscriber.isCancelled) {
            return
        }
        if (error != null) {
            subscriber.onError(error.toException())
        } else {
            subscriber.onError(RuntimeException("Unknown error"))
        }
    }

    override fun onDataChange(snapshot: DataSnapshot?) {
        // A null snapshot emits nothing and does not complete, so the stream stays open as far as
        // this listener goes.
        if (snapshot != null) {
            val message: Message = (snapshot.value as? Map<*, *>)?.run {
                Message(this)
            }?.copy(key = snapshot.key, chatroom = chatroom) ?: Message(key = snapshot.key)
            subscriber.onNext(message)
            subscriber.onComplete()
        }
    }
}
