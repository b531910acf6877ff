package com.sytalia.ryze.model

import com.google.android.gms.tasks.OnFailureListener
import io.reactivex.FlowableEmitter

/**
 * Emits `false` and completes the [emitter] when storing the like failed, unless it was cancelled.
 */
class LikeFailureListener(
	private val emitter: FlowableEmitter<Boolean>
) : OnFailureListener {
	/**
	 * The exception is dropped; callers only see false, never the cause.
	 */
	override fun onFailure(exception: Exception) {
		if (!emitter.isCancelled) {
			emitter.onNext(false)
			emitter.onComplete()
		}
	}
}
