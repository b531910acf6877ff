/*
 * Hands the exception from a failed like removal to the Flowable as an error, unless its
 * subscriber has already cancelled.
 */
package com.sytalia.ryze.model

import com.google.android.gms.tasks.OnFailureListener

import io.reactivex.FlowableEmitter

class UnlikeFailureListener(private val emitter: FlowableEmitter<Boolean>) : OnFailureListener {
    override fun onFailure(error: Exception) {
        if (emitter.isCancelled) {
            return
        }
        emitter.onError(error)
    }
}
