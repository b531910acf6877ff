package com.sytalia.ryze.model

import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import io.reactivex.FlowableEmitter

/**
 * Forwards the liked-message entries of a user to the [subscriber] as [Operation]s of
 * message key and timestamp.
 */
class LikesChildListener(
	private val subscriber: FlowableEmitter<Operation<Pair<String, Long>>>
) : ChildEventListener {
	/**
	 * Forwards a cancelled query as an error, unless the subscriber is already cancelled.
	 */
	override fun onCancelled(error: DatabaseError?) {
		// After cancellation the emitter no longer wants signals, so the error is dropped.
		if (subscriber.isCancelled)
			return

		if (error != null) {
			subscriber.onError(error.toException())
		} else {
			subscriber.onError(RuntimeException("Unknown exception"))
		}
	}

	/**
	 * Whenever a "key-value" pair under the user is changed, fire this. The change here *should* be
	 * a timestamp being changed, and that timestamp will be returned as an [Operation].
	 */
	override fun onChildChanged(snapshot: DataSnapshot?, previousChildName: String?) {
		if (subscriber.isCancelled)
			return

		if (snapshot == null)
			return

		if (snapshot.exists()) {
			// Values that are not Long, such as a nested map, are ignored rather than emitted.
			val timeValue = snapshot.value as? Long
			if (timeValue != null) {
				// The pair is the message key with the like timestamp, for example Pair("m1",
				// 1500L).
				subscriber.onNext(
					Operation.Change(
						Pair(snapshot.key, timeValue)
					)
				)
			}
		}
	}

	/**
	 * This will trigger when a like is added.
	 */
	override fun onChildAdded(snapshot: DataSnapshot?, previousChildName: String?) {
		if (subscriber.isCancelled)
			return

		if (snapshot == null)
			return

		if (snapshot.exists()) {
			val timeValue = snapshot.value as? Long
			if (timeValue != null) {
				subscriber.onNext(
					Operation.Add(
						Pair(snapshot.key, timeValue)
					)
				)
			}
		}
	}

	/**
	 * This will trigger when a like is removed
	 */
	override fun onChildRemoved(snapshot: DataSnapshot?) {
		if (subscriber.isCancelled)
			return

		if (snapshot == null)
			return

		if (snapshot.exists()) {
			// A removed child still carries its last value, so the timestamp of the removed like
			// is reported.
			val timeValue = snapshot.value as? Long
			if (timeValue != null) {
				subscriber.onNext(
					Operation.Remove(
						Pair(snapshot.key, timeValue)
					)
				)
			}
		}
	}

	/**
	 * Moves are ignored since ordering carries no meaning for consumers of these operations.
	 */
	override fun onChildMoved(snapshot: DataSnapshot?, previousChildName: String?) {

	}
}
