package com.sytalia.ryze.model

import com.google.android.gms.tasks.OnSuccessListener

import io.reactivex.FlowableEmitter

/**
 * Signals a completed member removal as one true and then completion, and ignores the result if
 * the subscriber has cancelled.
 */
class UnfollowSuccessListener(private val emitter: FlowableEmitter<Boolean>): OnSuccessListener<Void> {
    override fun onSuccess(v: Void?) {
        if (emitter.isCancelled) return
        emitter.onNext(true)
        emitter.onComplete()
    }
}
