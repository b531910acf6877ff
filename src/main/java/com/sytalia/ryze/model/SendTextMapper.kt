package com.sytalia.ryze.model

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.functions.Function

/**
 * Maps each chatroom id to a Flowable that, once subscribed, posts this mapper's text as a reply
 * to thread to.
 */
class SendTextMapper(
        val manager: ThreadManagerImpl,
        val text: String,
        val to: String
) : Function<String, Flowable<Boolean>> {
    override fun apply(chatroomId: String): Flowable<Boolean> {
        return Flowable.create(SendTextSubscriber(this, chatroomId), BackpressureStrategy.BUFFER)
    }
}
