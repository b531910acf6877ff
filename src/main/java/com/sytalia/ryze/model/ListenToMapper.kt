/*
 * Turns a chatroom into a live stream of message operations, where each subscription runs a new
 * ListenToSubscriber that writes its listeners into the three shared boxes and replaces what they
 * held.
 */
package com.sytalia.ryze.model

import com.sytalia.ryze.data.Chatroom
import com.sytalia.ryze.data.Message
import com.google.firebase.database.ChildEventListener
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.functions.Function

class ListenToMapper(
	val manager: ChatManagerImpl,
	val addListener : kotlin.jvm.internal.Ref.ObjectRef<ChildEventListener?>,
	val removeListener : kotlin.jvm.internal.Ref.ObjectRef<ChildEventListener?>,
	val changeListener : kotlin.jvm.internal.Ref.ObjectRef<ChildEventListener?>,
	val roomId: String,
	val startTime: Long
) :  Function<Chatroom, Flowable<Operation<Message>>> {
	override fun apply(chatroom: Chatroom) : Flowable<Operation<Message>> {
		// BUFFER keeps every event, since database callbacks arrive regardless of demand.
		return Flowable.create<Operation<Message>>(
			ListenToSubscriber(this, chatroom),
			BackpressureStrategy.BUFFER
		)
	}
}
