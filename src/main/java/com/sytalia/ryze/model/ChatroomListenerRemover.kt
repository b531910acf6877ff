/*
 * Detaches a message listener from a chatroom's messages node when run. The listener is read from
 * a holder shared with ChatroomMessageEvents, so the call does nothing if none was stored.
 */
package com.sytalia.ryze.model

import com.sytalia.ryze.data.Chatroom
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.FirebaseDatabase
import io.reactivex.functions.Action
import kotlin.jvm.internal.Ref

internal class ChatroomListenerRemover(
        private val listener: Ref.ObjectRef<ChildEventListener?>,
        private val chatroom: Chatroom
) : Action {

    override fun run() {
        listener.element?.let {
            FirebaseDatabase.getInstance().reference
                    .child("chatrooms/${chatroom.key}/messages")
                    .removeEventListener(it)
        }
    }

}
