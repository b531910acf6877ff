/*
 * Checks once whether a user is listed under a chatroom's members node, handing the single
 * Firebase read to MembershipValueListener, which emits true or false and then completes.
 */
package com.sytalia.ryze.model

import com.google.firebase.database.FirebaseDatabase
import io.reactivex.FlowableEmitter
import io.reactivex.FlowableOnSubscribe

internal class MembershipSubscriber(private val chatroomId: String, private val userId: String) :
        FlowableOnSubscribe<Boolean> {

    override fun subscribe(subscriber: FlowableEmitter<Boolean>) {
        FirebaseDatabase.getInstance().reference.child("chatrooms/$chatroomId/members").child(userId).addListenerForSingleValueEvent(
            MembershipValueListener(subscriber)
        )
    }
}
