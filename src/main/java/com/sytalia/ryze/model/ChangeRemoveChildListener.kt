/*
 * Bridges Firebase changed and removed child events on a message list into Operation.Change and
 * Operation.Remove items, and turns a cancelled listener into a stream error. Each snapshot value
 * must be a map. The map becomes a Message copied with the snapshot key, and any other value is
 * skipped. Added and moved events do nothing, so additions have to come from another listener,
 * such as AddChildListener.
 */
package com.sytalia.ryze.model

import com.sytalia.ryze.data.Message
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import io.reactivex.FlowableEmitter

class ChangeRemoveChildListener(
    private val emitter: FlowableEmitter<Operation<Message>>
) : ChildEventListener {
    override fun onCancelled(error: DatabaseError?) {
        if (emitter.isCancelled) return
        val exception = error?.toException() ?: RuntimeException("Unknown Exception")
        emitter.onError(exception)
    }

    override fun onChildAdded(snapshot: DataSnapshot?, previousChildName: String?) {

    }

    override fun onChildChanged(snapshot: DataSnapshot?, previousChildName: String?) {
        // After the subscriber has cancelled, events are dropped instead of being emitted.
        if (emitter.isCancelled) return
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
            emitter.onNext(Operation.Change(message))
        }
    }

    override fun onChildMoved(snapshot: DataSnapshot?, previousChildName: String?) {

    }

    override fun onChildRemoved(snapshot: DataSnapshot?) {
        // For a removal the snapshot holds the removed child's data, so the emitted Message
        // carries its last content.
        if (emitter.isCancelled) return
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
            emitter.onNext(Operation.Remove(message))
        }
    }
}
