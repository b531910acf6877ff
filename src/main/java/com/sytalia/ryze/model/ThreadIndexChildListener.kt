package com.sytalia.ryze.model

import com.sytalia.ryze.data.ThreadIndex
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import io.reactivex.FlowableEmitter

/**
 * Maps child events under a user's thread index into Add, Change and Remove operations.
 */
class ThreadIndexChildListener(
    private val emitter: FlowableEmitter<Operation<ThreadIndex>>
) : ChildEventListener {
    override fun onCancelled(error: DatabaseError?) {
        if (emitter.isCancelled) return
        val exception = error?.toException() ?: RuntimeException("Unknown exception")
        emitter.onError(exception)
    }

    override fun onChildChanged(p0: DataSnapshot?, p1: String?) {
        if (emitter.isCancelled) return
        // Snapshots that are null or report no data are ignored before parsing.
        if (p0?.exists() != true) return
        // Non-map values produce nothing, so only well-formed index entries reach the stream.
        val index = p0.value?.let {
            it as? Map<String, Any?>
        }?.let {
            ThreadIndex(it)
        }?.let {
            // The snapshot key becomes the index's id, since the stored map alone does not carry
            // it.
            it.copy(p0.key)
        }

        if (index != null) {
            emitter.onNext(Operation.Change(index))
        }
    }

    override fun onChildAdded(p0: DataSnapshot?, p1: String?) {
        if (emitter.isCancelled) return
        if (p0?.exists() != true) return
        val index = p0.value?.let {
            it as? Map<String, Any?>
        }?.let {
            ThreadIndex(it)
        }?.let {
            it.copy(p0.key)
        }

        if (index != null) {
            emitter.onNext(Operation.Add(index))
        }
    }

    override fun onChildMoved(p0: DataSnapshot?, p1: String?) {
    }

    /**
     * A removed entry is parsed from its last value so downstream can match it by key.
     */
    override fun onChildRemoved(p0: DataSnapshot?) {
        if (emitter.isCancelled) return
        if (p0?.exists() != true) return
        val index = p0.value?.let {
            it as? Map<String, Any?>
        }?.let {
            ThreadIndex(it)
        }?.let {
            it.copy(p0.key)
        }

        if (index != null) {
            emitter.onNext(Operation.Remove(index))
        }
    }
}
