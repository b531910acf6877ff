package com.sytalia.ryze.model

import com.google.android.gms.tasks.OnSuccessListener

import io.reactivex.FlowableEmitter

/**
 * Reports a successful image write as one true followed by completion, and does nothing once the
 * subscriber has cancelled.
 */
class SendImageSuccessListener(private val emitter: FlowableEmitter<Boolean>) : OnSuccessListener<Void> {
    override fun onSuccess(v: Void?) {
        if (!emitter.isCancelled) {
            emitter.onNext(true)
            emitter.onComplete()
        }
    }
}
