/*
 * Records a like by the signed-in user on one reply and reports the outcome as a single Boolean. A
 * signed-out user gets false and completion with no write. Otherwise both ids are checked, the
 * user's like entry is set to the server timestamp, and the task listeners emit true or the error.
 */
package com.sytalia.ryze.model

import android.text.TextUtils
import com.sytalia.ryze.data.User
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ServerValue
import io.reactivex.FlowableEmitter
import io.reactivex.FlowableOnSubscribe

internal class LikeOnSubscribe(
        private val mapper: LikeFlatMapper,
        private val chatroomId: String,
        private val threadId: String)
    : FlowableOnSubscribe<Boolean> {
    override fun subscribe(emitter: FlowableEmitter<Boolean>) {
        val currentUser = mapper.manager.userManager.currentUser

        // The sign-in check comes first, so a signed-out user with an empty chatroomId still gets
        // false rather than an error.
        if (currentUser == User.nullObject) {
            /* user is not signed in. Do nothing. */
            emitter.onNext(false)
            emitter.onComplete()
        } else {
            /* user is signed in, do stuff. */
            val userId = currentUser.key

            if (TextUtils.isEmpty(chatroomId)) {
                emitter.onError(RuntimeException("chatroomId is empty"))
                return
            }

            if (TextUtils.isEmpty(threadId)) {
                emitter.onError(RuntimeException("threadId is empty"))
                return
            }

            val firebaseDatabase = FirebaseDatabase.getInstance()
            // The like is keyed by user id, so a repeat like overwrites the same entry with a
            // fresh timestamp instead of adding a second one.
            firebaseDatabase.reference
                    .child("chatrooms/$chatroomId/threads/$threadId/replies/${mapper.replyId}/likes/$userId")
                    .setValue(ServerValue.TIMESTAMP)
                    .addOnSuccessListener(object : OnSuccessListener<Void> {
                        override fun onSuccess(v: Void?) {
                            // Signals are dropped once the subscriber has cancelled, because the
                            // write can finish after disposal.
                            if (emitter.isCancelled) return
                            emitter.onNext(true)
                            emitter.onComplete()
                        }
                    })
                    .addOnFailureListener(object : OnFailureListener {
                        override fun onFailure(error: Exception) {
                            if (emitter.isCancelled) return
                            emitter.onError(error)
                        }
                    })
        }
    }
}
