/*
 * Passes an upload task's failure to a Flowable emitter as an error, skipping it once the
 * subscriber has cancelled.
 */
package com.sytalia.ryze.model

import com.google.android.gms.tasks.OnFailureListener
import io.reactivex.FlowableEmitter

class UploadImageFailureListener(private val emitter: FlowableEmitter<String>) : OnFailureListener {
    override fun onFailure(exception: Exception) {
        if (!emitter.isCancelled) {
            emitter.onError(exception)
        }
    }
}
