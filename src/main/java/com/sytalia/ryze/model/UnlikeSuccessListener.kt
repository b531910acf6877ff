package com.sytalia.ryze.model

import com.google.android.gms.tasks.OnSuccessListener

import io.reactivex.FlowableEmitter

/**
 * Reports a removed like as a single true followed by completion, and skips both if the subscriber
 * has cancelled.
 */
class UnlikeSuccessListener(private val emitter: FlowableEmitter<Boolean>) : OnSuccessListener<Void> {
    override fun onSuccess(v: Void?) {
        if (emitter.isCancelled) {
            return
        }
        emitter.onNext(true)
        emitter.onComplete()
    }
}
