/*
 * Turns Firebase child-added events on a message list into Operation.Add items on an RxJava
 * emitter, and turns a cancelled listener into a stream error. Each added snapshot must hold a
 * map. The map is built into a Message and copied with the snapshot key as its first property.
 * Snapshots without a map value emit nothing. Changed, moved and removed events are ignored here.
 */
package com.sytalia.ryze.model

import com.sytalia.ryze.data.Message
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import io.reactivex.FlowableEmitter

class AddChildListener(
    private val emitter: FlowableEmitter<Operation<Message>>
) : ChildEventListener {
    override fun onCancelled(error: DatabaseError?) {
        if (emitter.isCancelled) return
        // A null error still ends the stream, using a generic RuntimeException in its place.
        val exception = error?.toException() ?: RuntimeException("Unknown Exception")
        emitter.onError(exception)
    }

    override fun onChildAdded(snapshot: DataSnapshot?, previousChildName: String?) {
        val message = snapshot?.value?.let {
            it as? Map<String, Any?>
        }?.let {
            Message(
                it
            )
        }?.let {
            it.copy(snapshot.key)
        }

        if (message != null) {
            emitter.onNext(Operation.Add(message))
        }
    }

    override fun onChildChanged(snapshot: DataSnapshot?, previousChildName: String?) {
    }

    override fun onChildMoved(snapshot: DataSnapshot?, previousChildName: String?) {
    }

    override fun onChildRemoved(snapshot: DataSnapshot?) {
    }
}
