/*
 * On Task success, emits true and completes the emitter unless already cancelled; the Void result
 * itself is ignored.
 */
package com.sytalia.ryze.model

import com.google.android.gms.tasks.OnSuccessListener
import io.reactivex.FlowableEmitter

internal class FollowOnSuccess(private val emitter: FlowableEmitter<Boolean>) : OnSuccessListener<Void> {

    override fun onSuccess(v: Void?) {
        if (emitter.isCancelled) {
            return
        }

        emitter.onNext(true)
        emitter.onComplete()
    }

}
