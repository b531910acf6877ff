/*
 * Detaches the three message listeners of a room when the stream is disposed, reading each one
 * from its shared box at that moment, so these must be the same boxes the subscriber filled.
 */
package com.sytalia.ryze.model

import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.FirebaseDatabase
import io.reactivex.functions.Action

class ListenToDisposer(
	private val addListener: kotlin.jvm.internal.Ref.ObjectRef<ChildEventListener?>,
	private val roomId: String,
	private val removeListener: kotlin.jvm.internal.Ref.ObjectRef<ChildEventListener?>,
	private val changeListener: kotlin.jvm.internal.Ref.ObjectRef<ChildEventListener?>
) : Action {
	override fun run() {
		// An empty box means that listener was never registered, so it is skipped.
		if (addListener.element != null) {
			FirebaseDatabase.getInstance().reference.child("chatrooms/$roomId/messages")
				.removeEventListener(addListener.element!!)
		}
		if (removeListener.element != null) {
			FirebaseDatabase.getInstance().reference.child("chatrooms/$roomId/messages")
				.removeEventListener(removeListener.element!!)
		}
		if (changeListener.element != null) {
			FirebaseDatabase.getInstance().reference.child("chatrooms/$roomId/messages")
				.removeEventListener(changeListener.element!!)
		}
	}
}
