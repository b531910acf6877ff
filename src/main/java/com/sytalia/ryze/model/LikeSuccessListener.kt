package com.sytalia.ryze.model

import com.google.android.gms.tasks.OnSuccessListener
import io.reactivex.FlowableEmitter

/**
 * Emits `true` and completes the [emitter] when the like was stored, unless it was cancelled.
 */
class LikeSuccessListener(private val emitter: FlowableEmitter<Boolean>) : OnSuccessListener<Void> {
	/**
	 * A cancelled emitter means the subscriber already left; emitting then would be pointless.
	 */
	override fun onSuccess(result: Void?) {
		if (!emitter.isCancelled) {
			emitter.onNext(true)
			emitter.onComplete()
		}
	}
}
