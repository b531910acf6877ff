/*
 * Emits a single Boolean from a member entry: a stored Boolean as is, any other stored value as
 * true, and an error when the entry is absent.
 */
package com.sytalia.ryze.model

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import io.reactivex.FlowableEmitter

class MutedValueListener(private val emitter: FlowableEmitter<Boolean>) : ValueEventListener {
    override fun onCancelled(error: DatabaseError?) {
        // No error is pushed once the downstream has cancelled.
        if (emitter.isCancelled) return

        if (error != null) {
            emitter.onError(error.toException())
        } else {
            emitter.onError(RuntimeException("Unknown error"))
        }
    }

    override fun onDataChange(snapshot: DataSnapshot?) {
        if (snapshot != null && snapshot.exists()) {
            // A non-Boolean value, for example a number, yields true.
            if (snapshot.value is Boolean) {
                emitter.onNext(snapshot.value as Boolean)
            } else {
                emitter.onNext(true)
            }
            emitter.onComplete()
        } else {
            emitter.onError(RuntimeException("This user haven't joined this chatroom yet"))
        }
    }
}
