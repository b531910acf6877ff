/*
 * Streams events for one message of a chatroom as Add, Change and Remove operations. On subscribe,
 * a child listener is built, stored in the shared holder and attached to a query on the chatroom's
 * messages. The query is ordered by key and limited to the messageId held by MessagesForChatroom.
 * Each callback first drops the event if the emitter is cancelled. It then rebuilds a Message from
 * the snapshot's map, stamps it with the snapshot key and the chatroom, and passes it through
 * Message.checkType with the current user's key.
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
import kotlin.jvm.internal.Ref

internal class ChatroomMessageEvents(
        val outer: MessagesForChatroom,
        val listener: Ref.ObjectRef<ChildEventListener?>,
        val chatroom: Chatroom
): FlowableOnSubscribe<Operation<Message>> {

    override fun subscribe(emitter: FlowableEmitter<Operation<Message>>) {
        // The listener is stored in the holder before it is attached below, so
        // ChatroomListenerRemover detaches this same instance on cancel.
        listener.element = object: ChildEventListener {
            // A cancelled listener always ends the stream with an error. A null DatabaseError
            // still fails the stream, with a generic exception.
            override fun onCancelled(error: DatabaseError?) {
                if (emitter.isCancelled) return
                if (error != null) {
                    emitter.onError(error.toException())
                } else {
                    emitter.onError(RuntimeException("Unknown error"))
                }
            }

            override fun onChildChanged(
                    snapshot: DataSnapshot?,
                    previousChildName: String?) {
                if (emitter.isCancelled) return
                snapshot?.let {
                    val message = Message(snapshot.value as Map<String, Any>)
                            .copy(key = snapshot.key, chatroom = chatroom)
                    val currentUser = outer.manager.userManager.currentUser
                    emitter.onNext(Operation.Change(
                            Message.checkType(currentUser.key,message)))
                }
            }

            override fun onChildAdded(
                    snapshot: DataSnapshot?,
                    previousChildName: String?) {
                if (emitter.isCancelled) return
                snapshot?.let {
                    val message = Message(snapshot.value as Map<String, Any>)
                            .copy(key = snapshot.key, chatroom = chatroom)
                    // No Add is emitted while there is no current user.
                    outer.manager.userManager.currentUser?.let { currentUser ->
                        emitter.onNext(Operation.Add(
                                Message.checkType(currentUser.key,message)))
                    }
                }
            }

            override fun onChildRemoved(snapshot: DataSnapshot?) {
                if (emitter.isCancelled) return
                snapshot?.let { s ->
                    (s.value as? Map<String, Any>)?.let {
                        val message = Message(it)
                                .copy(key = s.key, chatroom = chatroom)
                        outer.manager.userManager.currentUser?.let { currentUser ->
                            emitter.onNext(Operation.Remove(
                                    Message.checkType(currentUser.key, message)))
                        }
                    }
                }
            }

            // Moves produce no operation.
            override fun onChildMoved(
                    snapshot: DataSnapshot?,
                    previousChildName: String?) {
            }
        }
        FirebaseDatabase.getInstance().reference
                .child("chatrooms/${chatroom.key}/messages")
                .orderByKey()
                .equalTo(outer.messageId)
                .addChildEventListener(listener.element)
    }
}
