/*
 * Sets the user's entry under the chatroom's members node to false once subscribed, and passes the
 * outcome to the emitter through separate success and failure listeners.
 */
package com.sytalia.ryze.model

import com.sytalia.ryze.data.User
import com.google.firebase.database.FirebaseDatabase
import io.reactivex.FlowableEmitter
import io.reactivex.FlowableOnSubscribe

internal class UnmuteOnSubscribe(private val chatroomId: String, private val user: User) : FlowableOnSubscribe<Boolean> {
    override fun subscribe(emitter: FlowableEmitter<Boolean>) {
        // Each subscription starts a fresh write, so subscribing again repeats it.
        val db = FirebaseDatabase.getInstance()
        db.reference
                .child("/chatrooms/$chatroomId/members/")
                .child(user.key)
                .setValue(false)
                .addOnSuccessListener(UnmuteSuccessListener(emitter))
                .addOnFailureListener(UnmuteFailureListener(emitter))
    }
}
