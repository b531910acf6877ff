/*
 * Writes a like for the current user on one message of a room and emits one Boolean: false without
 * writing when nobody is signed in, otherwise the outcome of the write.
 */
package com.sytalia.ryze.model

import com.sytalia.ryze.data.User
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ServerValue
import io.reactivex.FlowableEmitter
import io.reactivex.FlowableOnSubscribe

/**
 * Attempts to add the currently logged in user as liking the message of the [LikeMapper].
 */
class LikeSubscriber(
	private val mapper: LikeMapper,
	private val roomId: String
) : FlowableOnSubscribe<Boolean> {
	override fun subscribe(subscriber: FlowableEmitter<Boolean>) {
		val user = mapper.manager.userManager.currentUser

		if (user == User.nullObject) {
			subscriber.onNext(false)
			subscriber.onComplete()
		}
		else {
			val userId = user.key
			// The server fills in its own time for the like, and a failed write arrives as false
			// rather than as an error.
			FirebaseDatabase.getInstance().reference.child("chatrooms/$roomId/messages/${mapper.messageId}/likes/$userId")
				.setValue(ServerValue.TIMESTAMP)
				.addOnSuccessListener(
					LikeSuccessListener(
						subscriber
					)
				)
				.addOnFailureListener(
					LikeFailureListener(
						subscriber
					)
				)
		}
	}
}
