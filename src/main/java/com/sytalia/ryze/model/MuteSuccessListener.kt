/*
 * After a successful write, emits a single true and completes the stream. Both steps are skipped
 * once the subscriber has cancelled.
 */
package com.sytalia.ryze.model

import com.google.android.gms.tasks.OnSuccessListener
import io.reactivex.FlowableEmitter

internal class MuteSuccessListener(
        private val emitter: FlowableEmitter<Boolean>
        ) : OnSuccessListener<Void> {

    override fun onSuccess(v: Void?) {
        if (emitter.isCancelled) return
        emitter.onNext(true)
        emitter.onComplete()
    }

}
