/*
 * Passes a failed task's exception to the Flowable as its error, unless the subscriber has already
 * cancelled.
 */
package com.sytalia.ryze.model

import com.google.android.gms.tasks.OnFailureListener

import io.reactivex.FlowableEmitter

class SendFailureListener(private val emitter: FlowableEmitter<Boolean>) : OnFailureListener {

    override fun onFailure(error: Exception) {
        if (!emitter.isCancelled) {
            emitter.onError(error)
        }
    }

}
