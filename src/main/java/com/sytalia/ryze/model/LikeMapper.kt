package com.sytalia.ryze.model

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.functions.Function

/**
 * The return of this will be a [Boolean] that tells the caller if storing the like was a success.
 */
class LikeMapper(
	val manager: ChatManagerImpl,
	val messageId: String
) : Function<String, Flowable<Boolean>> {
	/**
	 * The room id arrives from upstream, while the message id is fixed per mapper instance.
	 */
	override fun apply(roomId: String): Flowable<Boolean> = Flowable.create<Boolean>(LikeSubscriber(this, roomId), BackpressureStrategy.BUFFER)
}
