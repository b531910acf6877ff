/*
 * Ends the image-send Flowable with the task's exception, but only while its subscriber is still
 * listening.
 */
package com.sytalia.ryze.model

import com.google.android.gms.tasks.OnFailureListener

import io.reactivex.FlowableEmitter

class SendImageFailureListener(private val emitter: FlowableEmitter<Boolean>) : OnFailureListener {

    override fun onFailure(error: Exception) {
        if (!emitter.isCancelled) {
            emitter.onError(error)
        }
    }
}
