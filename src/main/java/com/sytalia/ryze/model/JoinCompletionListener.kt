package com.sytalia.ryze.model

import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import io.reactivex.FlowableEmitter

/**
 * Completion listener for the [DatabaseReference.setValue] call that adds a member. Emits
 * `true` on success or the database error, then completes the [FlowableEmitter].
 */
class JoinCompletionListener(
	private val subscriber: FlowableEmitter<Boolean>
) : DatabaseReference.CompletionListener {
	/**
	 * Each write reaches this once, so the emitter gets exactly one terminal signal: an error, or
	 * true followed by completion.
	 */
	override fun onComplete(error: DatabaseError?, reference: DatabaseReference) {
		if (error != null)
			subscriber.onError(error.toException())
		else
			subscriber.onNext(true)

		// After onError the emitter is already terminated, so this completion call has no further
		// effect.
		subscriber.onComplete()
	}
}
