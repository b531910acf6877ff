/*
 * Reads a user's entry under a chatroom's members node once, with the path built from the chatroom
 * id and the user's key, and lets MutedValueListener decide the emitted Boolean.
 */
package com.sytalia.ryze.model

import com.sytalia.ryze.data.User
import com.google.firebase.database.FirebaseDatabase
import io.reactivex.FlowableEmitter
import io.reactivex.FlowableOnSubscribe

internal class MutedSubscriber(
    private val chatroomId: String,
    private val user: User
) :
        FlowableOnSubscribe<Boolean> {

    override fun subscribe(emitter: FlowableEmitter<Boolean>) {
        FirebaseDatabase.getInstance().reference.child("/chatrooms/$chatroomId/members/").child(user.key).addListenerForSingleValueEvent(
                MutedValueListener(
                    emitter
                )
        )
    }
}
