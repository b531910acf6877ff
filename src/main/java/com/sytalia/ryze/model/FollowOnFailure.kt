/*
 * Forwards a failed Task's exception to a Boolean emitter as onError, skipping it once the
 * subscriber has cancelled.
 */
package com.sytalia.ryze.model

import com.google.android.gms.tasks.OnFailureListener
import io.reactivex.FlowableEmitter

internal class FollowOnFailure(private val emitter: FlowableEmitter<Boolean>) : OnFailureListener {

    override fun onFailure(error: Exception) {
        if (emitter.isCancelled) {
            return
        }

        emitter.onError(error)
    }

}
