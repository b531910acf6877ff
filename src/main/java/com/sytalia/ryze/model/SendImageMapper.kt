/*
 * Turns a pair of chatroom id and image url into a one-shot Flowable that posts the image as a
 * reply to thread to. The field map is built here, and SendImageSubscriber only performs the
 * write.
 */
package com.sytalia.ryze.model

import com.google.firebase.database.ServerValue

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.functions.Function

class SendImageMapper(
        val manager: ThreadManagerImpl,
        val to: String
) : Function<Pair<String, String>, Flowable<Boolean>> {

    override fun apply(pair: Pair<String, String>): Flowable<Boolean> {
        val (chatroomId, url) = pair
        // The user and the field map are read when apply runs, not when the returned Flowable is
        // later subscribed.
        val user = manager.userManager.currentUser
        val params = mutableMapOf<String, Any?>(
                "sendTime" to ServerValue.TIMESTAMP,
                "speakerId" to user.key,
                "speakerName" to user.name,
                "imageUrl" to url,
                "text" to url
        )
        // Nothing is written until subscription, and each subscriber triggers its own separate
        // push.
        return Flowable.create(SendImageSubscriber(this, url, chatroomId, params), BackpressureStrategy.BUFFER)
    }
}
