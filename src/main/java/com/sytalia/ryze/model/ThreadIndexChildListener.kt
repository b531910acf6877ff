/*
 * Converts Firebase child events under a user's thread index into Operation.Add, Change and Remove
 * items of ThreadIndex, and turns a cancelled listener into a stream error. Each of those three
 * handlers skips work after the subscriber cancels, and ignores snapshots that are null or absent.
 * Values are read as maps, built into a ThreadIndex and copied with the snapshot key; values that
 * are not maps emit nothing. Moves are ignored.
 */
package com.sytalia.ryze.model

import com.sytalia.ryze.data.ThreadIndex
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import io.reactivex.FlowableEmitter

class ThreadIndexChildListener(
    private val emitter: FlowableEmitter<Operation<ThreadIndex>>
) : ChildEventListener {
    override fun onCancelled(error: DatabaseError?) {
        if (emitter.isCancelled) return
        // A null error still fails the stream, using a generic RuntimeException in its place.
        val exception = error?.toException() ?: RuntimeException("Unknown exception")
        emitter.onError(exception)
    }

    override fun onChildChanged(snapshot: DataSnapshot?, previousChildName: String?) {
        if (emitter.isCancelled) return
        // The != true test treats a null snapshot the same as an absent one. It also lets the
        // lines below use snapshot without null checks.
        if (snapshot?.exists() != true) return
        val index = snapshot.value?.let {
            it as? Map<String, Any?>
        }?.let {
            ThreadIndex(it)
        }?.let {
            it.copy(snapshot.key)
        }

        if (index != null) {
            emitter.onNext(Operation.Change(index))
        }
    }

    override fun onChildAdded(snapshot: DataSnapshot?, previousChildName: String?) {
        if (emitter.isCancelled) return
        if (snapshot?.exists() != true) return
        val index = snapshot.value?.let {
            it as? Map<String, Any?>
        }?.let {
            ThreadIndex(it)
        }?.let {
            it.copy(snapshot.key)
        }

        if (index != null) {
            emitter.onNext(Operation.Add(index))
        }
    }

    override fun onChildMoved(snapshot: DataSnapshot?, previousChildName: String?) {
    }

    override fun onChildRemoved(snapshot: DataSnapshot?) {
        if (emitter.isCancelled) return
        if (snapshot?.exists() != true) return
        val index = snapshot.value?.let {
            it as? Map<String, Any?>
        }?.let {
            ThreadIndex(it)
        }?.let {
            it.copy(snapshot.key)
        }

        if (index != null) {
            emitter.onNext(Operation.Remove(index))
        }
    }
}
