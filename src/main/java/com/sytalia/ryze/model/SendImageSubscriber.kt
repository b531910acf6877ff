/*
 * Writes one image reply under chatrooms/chatroomId/threads/to/replies and reports the outcome as
 * a single Boolean. SendImageSuccessListener sends true and SendImageFailureListener sends the
 * error. An empty url gives false with no write at all.
 */
package com.sytalia.ryze.model

import android.text.TextUtils

import com.google.firebase.database.FirebaseDatabase

import io.reactivex.FlowableEmitter
import io.reactivex.FlowableOnSubscribe

class SendImageSubscriber(
        private val mapper: SendImageMapper,
        private val url: String,
        private val chatroomId: String,
        private val params: Map<String, Any?>
) : FlowableOnSubscribe<Boolean> {

    override fun subscribe(emitter: FlowableEmitter<Boolean>) {
        // A subscriber that has already cancelled gets no signal, and no write is started.
        if (!emitter.isCancelled) {
            // push() creates a fresh child key, so each subscription adds a new reply rather than
            // overwriting an earlier one.
            if (TextUtils.isEmpty(url).not()) {
                // post image as a reply to the thread
                FirebaseDatabase.getInstance().reference
                        .child("chatrooms")
                        .child(chatroomId)
                        .child("threads")
                        .child(mapper.to)
                        .child("replies")
                        .push()
                        .setValue(params)
                        .addOnSuccessListener(SendImageSuccessListener(emitter)::onSuccess)
                        .addOnFailureListener(SendImageFailureListener(emitter)::onFailure)
            } else {
                // An empty url yields false and then completion, so the caller can tell a skipped
                // send from a failed write, which arrives as an error.
                emitter.onNext(false)
                emitter.onComplete()
            }
        }
    }
}
