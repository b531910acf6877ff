/*
 * Fails the Boolean stream with the task's exception when the write fails. Nothing happens once
 * the subscriber has cancelled.
 */
package com.sytalia.ryze.model

import com.google.android.gms.tasks.OnFailureListener
import io.reactivex.FlowableEmitter

internal class UnmuteFailureListener(
        private val emitter: FlowableEmitter<Boolean>
) : OnFailureListener {

    override fun onFailure(error: Exception) {
        if (emitter.isCancelled) return
        emitter.onError(error)
    }

}
