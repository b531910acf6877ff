/*
 * Attaches three child listeners to a room's messages and emits what they see as operations:
 * additions come from a query ordered by sendTime from startTime on, while removals and changes
 * cover every message. Each snapshot is read as a map, turned into a Message keyed by the snapshot
 * and tied to this chatroom, then passed through Message.checkType with the current user's key.
 * The listeners are stored in the mapper's boxes before they are attached, so a disposer can
 * remove them later. A cancelled listener ends the stream with an error.
 */
package com.sytalia.ryze.model

import com.sytalia.ryze.data.Chatroom
import com.sytalia.ryze.data.Message
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import io.reactivex.FlowableEmitter
import io.reactivex.FlowableOnSubscribe

/**
 * Listens for added, removed and changed messages of the chatroom and forwards them to the
 * subscriber as [Operation]s.
 */
class ListenToSubscriber(
	private val mapper: ListenToMapper,
	private val chatroom: Chatroom
) : FlowableOnSubscribe<Operation<Message>> {
	override fun subscribe(subscriber: FlowableEmitter<Operation<Message>>) {
		// Only additions matter here, and the other callbacks do nothing because separate
		// listeners handle removal and change.
		mapper.addListener.element = object : ChildEventListener {
			override fun onCancelled(error: DatabaseError?) {
				if (error != null)
					// A missing error still ends the stream, as a generic RuntimeException.
					subscriber.onError(error.toException())
				else
					subscriber.onError(RuntimeException("Unknown error"))
			}

			override fun onChildAdded(snapshot: DataSnapshot?, previous: String?) {
				if (snapshot != null) {
					val message = Message(snapshot.value as Map<String, Any>)
					val messageCopy = message.copy(
						key = snapshot.key,
						chatroom = chatroom
					)
					// Only the first component of the current user is used, as the id for
					// checkType.
					mapper.manager.userManager.currentUser?.also {
						(userId, _, _, _, _, _) ->
						subscriber.onNext(Operation.Add(Message.checkType(userId, messageCopy)))
					}
				}
			}

			override fun onChildChanged(snapshot: DataSnapshot?, previous: String?) {
				return
			}

			override fun onChildMoved(snapshot: DataSnapshot?, previous: String?) {
				return
			}

			override fun onChildRemoved(snapshot: DataSnapshot?) {
				return
			}
		}

		mapper.removeListener.element = object : ChildEventListener {
			override fun onCancelled(error: DatabaseError?) {
				if (error != null)
					subscriber.onError(error.toException())
				else
					subscriber.onError(RuntimeException("Unknown error"))
			}

			override fun onChildRemoved(snapshot: DataSnapshot?) {
				// Here the value is cast with as?, so a removed child that is not a map emits
				// nothing.
				if (snapshot != null) {
					(snapshot.value as? Map<String, Any>)?.also {
						val message = Message(it)
						val messageCopy = message.copy(
							key = snapshot.key,
							chatroom = chatroom
						)
						mapper.manager.userManager.currentUser?.also {
							(userId, _, _, _, _, _) ->
							subscriber.onNext(Operation.Remove(Message.checkType(userId, messageCopy)))
						}
					}
				}
			}

			override fun onChildAdded(snapshot: DataSnapshot?, previous: String?) {
				return
			}

			override fun onChildChanged(snapshot: DataSnapshot?, previous: String?) {
				return
			}

			override fun onChildMoved(snapshot: DataSnapshot?, previous: String?) {
				return
			}
		}

		mapper.changeListener.element = object : ChildEventListener {
			override fun onCancelled(error: DatabaseError?) {
				if (error != null)
					subscriber.onError(error.toException())
				else
					subscriber.onError(RuntimeException("Unknown error"))
			}

			override fun onChildChanged(snapshot: DataSnapshot?, previous: String?) {
				if (snapshot != null) {
					val message = Message(snapshot.value as Map<String, Any>)
					val messageCopy = message.copy(
						key = snapshot.key,
						chatroom = chatroom
					)
					// Unlike the add and remove paths, this reads the user's key property
					// directly.
					subscriber.onNext(Operation.Change(Message.checkType(mapper.manager.userManager.currentUser.key, messageCopy)))
				}
			}

			override fun onChildAdded(snapshot: DataSnapshot?, previous: String?) {
				return
			}

			override fun onChildMoved(snapshot: DataSnapshot?, previous: String?) {
				return
			}

			override fun onChildRemoved(snapshot: DataSnapshot?) {
				return
			}
		}

		// Attaching reports each existing match as an addition first, so with a startTime of 1000
		// a message sent at 1000 is emitted and one sent at 999 is not.
		FirebaseDatabase.getInstance().reference.child("chatrooms/${mapper.roomId}/messages")
			.orderByChild("sendTime")
			.startAt(mapper.startTime.toDouble())
			.addChildEventListener(mapper.addListener.element)

		FirebaseDatabase.getInstance().reference.child("chatrooms/${mapper.roomId}/messages")
			.addChildEventListener(mapper.removeListener.element)

		FirebaseDatabase.getInstance().reference.child("chatrooms/${mapper.roomId}/messages")
			.addChildEventListener(mapper.changeListener.element)
	}
}
