package com.sytalia.ryze.model

import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.FirebaseDatabase
import io.reactivex.FlowableEmitter
import io.reactivex.FlowableOnSubscribe

/**
 * The likesChildListener will handle the individual mutation for each child indivudally
 * and just forward each value to the subscriber. When unsubscribing, pass the same
 * object so it knows what to call off of
 */
class LikesSubscriber(
	private val listener: kotlin.jvm.internal.Ref.ObjectRef<ChildEventListener?>,
	private val userId: String
) : FlowableOnSubscribe<Operation<Pair<String, Long>>> {
	override fun subscribe(subscriber: FlowableEmitter<Operation<Pair<String, Long>>>) {
		// The listener is stored before attaching so the caller can later detach this exact
		// instance.
		listener.element = LikesChildListener(
			subscriber
		)

		// The listener watches userLikedIndex for this user id, one child per liked message.
		FirebaseDatabase.getInstance().reference.child("userLikedIndex").child(userId)
			.addChildEventListener(listener.element)
	}
}
