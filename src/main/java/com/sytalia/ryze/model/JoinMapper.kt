package com.sytalia.ryze.model

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.functions.Function

/**
 * Handles joining a room. If the user is already a member it emits `true` directly, otherwise
 * it starts the publisher that adds the user to the room's members.
 */
class JoinMapper(
	val manager: ChatManagerImpl,
	val chatroomId: String,
	val userId: String
) : Function<Boolean, Flowable<Boolean>> {
	/**
	 * Used after a membership check, so an existing member causes no database write.
	 */
	override fun apply(isMember: Boolean) : Flowable<Boolean> {
		// Flowable.create defers the write until subscription, so each subscriber triggers its own
		// setValue.
		return if (isMember)
			Flowable.just(true)
		else
			 Flowable.create<Boolean>(JoinMembershipSubscriber(this), BackpressureStrategy.BUFFER)
	}
}
