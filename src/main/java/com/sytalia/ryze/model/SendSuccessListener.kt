package com.sytalia.ryze.model

import com.google.android.gms.tasks.OnSuccessListener

import io.reactivex.FlowableEmitter

/**
 * Emits true for a successful write while the subscriber is listening. Completion is signalled
 * whether or not it has cancelled.
 */
class SendSuccessListener(private val emitter: FlowableEmitter<Boolean>) : OnSuccessListener<Void> {

    override fun onSuccess(v: Void?) {
        if (!emitter.isCancelled) {
            emitter.onNext(true)
        }
        emitter.onComplete()
    }

}
