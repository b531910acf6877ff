/*
 * Turns a database removal result into one Boolean: false when a DatabaseError is reported, and
 * true otherwise. The stream completes in both cases. Errors never reach onError, and nothing is
 * emitted once the subscriber has cancelled.
 */
package com.sytalia.ryze.model

import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import io.reactivex.FlowableEmitter

internal class UnlikeCompletionListener(
        private val emitter: FlowableEmitter<Boolean>
): DatabaseReference.CompletionListener {

    override fun onComplete(error: DatabaseError?, reference: DatabaseReference?) {
        if (!emitter.isCancelled) {
            error?.let {
                emitter.onNext(false)
                emitter.onComplete()
            } ?: run {
                emitter.onNext(true)
                emitter.onComplete()
            }
        }
    }

}
