package com.sytalia.ryze.model

import com.google.firebase.database.FirebaseDatabase
import io.reactivex.FlowableEmitter
import io.reactivex.FlowableOnSubscribe

/**
 * Adds the user to the members of the chatroom and emits whether the user joined. Emits
 * `false` right away when no user is signed in.
 */
class JoinMembershipSubscriber(
	private val mapper: JoinMapper
) : FlowableOnSubscribe<Boolean> {
	/**
	 * The membership value written is false; joining means the key exists under members, not that
	 * its value is true.
	 */
	override fun subscribe(subscriber: FlowableEmitter<Boolean>) {
		// An empty current user key stands for no signed-in user, so nothing is written and false
		// is emitted.
		if (mapper.manager.userManager.currentUser.key.isNotEmpty()) {
			FirebaseDatabase.getInstance().reference.child("chatrooms/${mapper.chatroomId}/members")
				.child(mapper.userId)
				.setValue(
					false,
					JoinCompletionListener(
						subscriber
					)
				)
		}
		else {
			subscriber.onNext(false)
			subscriber.onComplete()
		}
	}
}
