/*
 * Deletes the current user's entry under likes of reply replyId, in thread threadId of chatroom
 * chatroomId. It reports true through UnlikeSuccessListener or an error through
 * UnlikeFailureListener.
 */
package com.sytalia.ryze.model

import com.sytalia.ryze.data.User
import com.google.firebase.database.FirebaseDatabase

import io.reactivex.FlowableEmitter
import io.reactivex.FlowableOnSubscribe

class UnlikeSubscriber(
        private val mapper: UnlikeFlatMapper,
        private val chatroomId: String,
        private val threadId: String
) : FlowableOnSubscribe<Boolean> {

    override fun subscribe(emitter: FlowableEmitter<Boolean>) {
        val user = mapper.manager.userManager.currentUser
        // With User.nullObject there is no user key to remove, so it reports false and completes
        // without touching the database.
        if (user == User.nullObject) {
            emitter.onNext(false)
            emitter.onComplete()
        } else {
            FirebaseDatabase.getInstance().reference
                    .child("chatrooms/$chatroomId/threads/$threadId/replies/${mapper.replyId}/likes/${user.key}")
                    .removeValue()
                    .addOnSuccessListener(UnlikeSuccessListener(emitter)::onSuccess)
                    .addOnFailureListener(UnlikeFailureListener(emitter)::onFailure)
        }
    }
}
