/*
 * Removes the current user's like entry from one message in the given room and reports the outcome
 * as a Boolean.
 */
package com.sytalia.ryze.model

import com.sytalia.ryze.data.User
import com.google.firebase.database.FirebaseDatabase
import io.reactivex.FlowableEmitter
import io.reactivex.FlowableOnSubscribe

internal class UnlikeSource(
        private val outer: UnlikeMapper,
        private val roomId: String
): FlowableOnSubscribe<Boolean> {

    override fun subscribe(emitter: FlowableEmitter<Boolean>) {
        val currentUser = outer.manager.userManager.currentUser
        // When the current user is User.nullObject, emits false and completes without touching the
        // database.
        if (currentUser == User.nullObject) {
            emitter.onNext(false)
            emitter.onComplete()
        } else {
            val userId = currentUser.key
            // The result is delivered through UnlikeCompletionListener.
            FirebaseDatabase.getInstance().reference
                    .child("chatrooms/$roomId/messages/${outer.messageId}/likes/$userId")
                    .removeValue(UnlikeCompletionListener(emitter))
        }
    }
}
