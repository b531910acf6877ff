/*
 * Turns a one-shot Firebase read into a Boolean stream: whether the node exists, then completion,
 * or an error when the read is cancelled.
 */
package com.sytalia.ryze.model

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import io.reactivex.FlowableEmitter

class MembershipValueListener(private val subscriber: FlowableEmitter<Boolean>) :
        ValueEventListener {

    override fun onCancelled(error: DatabaseError?) {
        if (error != null) {
            subscriber.onError(error.toException())
        } else {
            subscriber.onError(RuntimeException("Unknown error"))
        }
    }

    override fun onDataChange(snapshot: DataSnapshot?) {
        if (snapshot != null) {
            if (snapshot.exists()) {
                subscriber.onNext(true)
            } else {
                subscriber.onNext(false)
            }
        }
        // Completion runs even for a null snapshot, in which case the stream ends without any
        // value.
        subscriber.onComplete()
    }
}
