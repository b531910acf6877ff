/*
 * On subscribe, writes true at the user's key under the chatroom's members node. The outcome goes
 * to the emitter: MuteSuccessListener emits true and completes, and MuteFailureListener fails the
 * stream.
 */
package com.sytalia.ryze.model

import com.sytalia.ryze.data.User
import com.google.firebase.database.FirebaseDatabase
import io.reactivex.FlowableEmitter
import io.reactivex.FlowableOnSubscribe

internal class MuteSource(
        private val chatroomId: String,
        private val user: User
): FlowableOnSubscribe<Boolean> {

    override fun subscribe(emitter: FlowableEmitter<Boolean>) {
        FirebaseDatabase.getInstance().reference
                .child("/chatrooms/$chatroomId/members/")
                .child(user.key)
                .setValue(true)
                .addOnSuccessListener(MuteSuccessListener(emitter))
                .addOnFailureListener(MuteFailureListener(emitter))
    }
}
