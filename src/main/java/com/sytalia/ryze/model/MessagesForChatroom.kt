/*
 * Turns a Chatroom into a stream of operations for the single message messageId inside it. Each
 * operation is resolved to its speaker through the manager.
 */
package com.sytalia.ryze.model

import com.sytalia.ryze.data.Chatroom
import com.sytalia.ryze.data.Message
import com.google.firebase.database.ChildEventListener
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.functions.Function
import kotlin.jvm.internal.Ref

internal class MessagesForChatroom(
        val manager: ChatManagerImpl,
        val messageId: String
): Function<Chatroom, Flowable<Operation<Message>>> {

    /**
     * @param[chatroom] The Chatroom to watch for events under the messages collection
     */
    override fun apply(chatroom: Chatroom): Flowable<Operation<Message>> {
        // Each apply call creates one holder that the event source and the remover share. This way
        // the remover detaches the listener that the source attached.
        val listener = Ref.ObjectRef<ChildEventListener?>().apply {
            element = null
        }
        return Flowable.create(
                ChatroomMessageEvents(this, listener, chatroom),
                BackpressureStrategy.BUFFER)
                .flatMap(SpeakerMapper(this))
                .doOnCancel(ChatroomListenerRemover(listener, chatroom))
    }
}
