/*
 * Maps a chatroom id to a Flowable of message operations for one thread's replies. Subscribing
 * registers two Firebase listeners on the same replies path. One is a query ordered by sendTime
 * and starting at startTime, used for additions; the other is unfiltered, for changes and
 * removals. Both listeners are stored in the shared Ref holders, where the cancel handler reads
 * them to detach them.
 */
package com.sytalia.ryze.model

import com.sytalia.ryze.data.Message
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.FirebaseDatabase
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableOnSubscribe
import io.reactivex.functions.Function
import kotlin.jvm.internal.Ref

class ListenToFunction(
    private val addListener: Ref.ObjectRef<ChildEventListener?>,
    private val changeListener: Ref.ObjectRef<ChildEventListener?>,
    private val threadId: String,
    private val startTime: Long
) : Function<String, Flowable<Operation<Message>>> {
    override fun apply(chatroomId: String): Flowable<Operation<Message>> {
        return Flowable.create(FlowableOnSubscribe<Operation<Message>> { emitter ->
            addListener.element = AddChildListener(emitter)
            changeListener.element = ChangeRemoveChildListener(emitter)
            // Only replies whose sendTime is at least startTime raise add events; with startTime
            // 1000, a reply sent at 999 is never emitted as an addition.
            FirebaseDatabase.getInstance().reference
                .child("chatrooms/$chatroomId/threads/$threadId/replies")
                .orderByChild("sendTime")
                .startAt(startTime.toDouble())
                .addChildEventListener(addListener.element!!)
            // Changes and removals come from the whole list, so edits to replies older than
            // startTime still arrive.
            FirebaseDatabase.getInstance().reference
                .child("chatrooms/$chatroomId/threads/$threadId/replies")
                .addChildEventListener(changeListener.element!!)
        }, BackpressureStrategy.BUFFER).doOnCancel {
            addListener.element?.let {
                FirebaseDatabase.getInstance().reference
                    .child("chatrooms/$chatroomId/threads/$threadId/replies")
                    .removeEventListener(it)
            }

            changeListener.element?.let {
                FirebaseDatabase.getInstance().reference
                    .child("chatrooms/$chatroomId/threads/$threadId/replies")
                    .removeEventListener(it)
            }
        }
    }
}
