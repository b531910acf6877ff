/*
 * For each reply's metadata, builds a Flowable that removes the current user's like from reply
 * replyId. The first two components of ReplyMeta are used as the chatroom id and the thread id.
 */
package com.sytalia.ryze.model

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.functions.Function

class UnlikeFlatMapper(
        val manager: ThreadManagerImpl,
        val replyId: String
) : Function<ThreadManager.ReplyMeta, Flowable<Boolean>> {
    override fun apply(meta: ThreadManager.ReplyMeta): Flowable<Boolean> {
        val (chatroomId, threadId) = meta
        return Flowable.create(UnlikeSubscriber(this, chatroomId, threadId), BackpressureStrategy.BUFFER)
    }
}
