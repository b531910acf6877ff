/*
 * Maps each ReplyMeta to a new Flowable<Boolean> whose subscription logic is a LikeOnSubscribe
 * given this mapper and the destructured thread and reply. The emitted items are buffered when
 * downstream falls behind.
 */
package com.sytalia.ryze.model

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.functions.Function

class LikeFlatMapper(
    val manager: ThreadManagerImpl,
    val replyId: String
) : Function<ThreadManager.ReplyMeta, Flowable<Boolean>> {
    override fun apply(meta: ThreadManager.ReplyMeta): Flowable<Boolean> {
        val (thread, reply) = meta
        return Flowable.create(LikeOnSubscribe(this, thread, reply), BackpressureStrategy.BUFFER)
    }
}
