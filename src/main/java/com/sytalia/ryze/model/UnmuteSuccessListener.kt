/*
 * After a successful write, emits true and then completes, unless the subscriber has already
 * cancelled the stream.
 */
package com.sytalia.ryze.model

import com.google.android.gms.tasks.OnSuccessListener
import io.reactivex.FlowableEmitter

internal class UnmuteSuccessListener(private val emitter: FlowableEmitter<Boolean>) : OnSuccessListener<Void> {

    override fun onSuccess(v: Void?) {
        if (emitter.isCancelled) return
        emitter.onNext(true)
        emitter.onComplete()
    }

}
