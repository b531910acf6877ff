/*
 * Declares the operations on message threads, their replies and a user's thread list, and every
 * one of them returns an RxJava Flowable. Reply streams and thread lists emit Operation events, so
 * subscribers can apply adds, removals and changes one at a time instead of reloading everything.
 * Several methods take a messageId yet produce thread data, such as create and get emitting a
 * Thread.
 */
package com.sytalia.ryze.model

import android.support.annotation.VisibleForTesting
import com.sytalia.ryze.data.Message
import com.sytalia.ryze.data.Thread
import com.sytalia.ryze.data.ThreadIndex
import com.sytalia.ryze.data.User
import io.reactivex.Flowable

interface ThreadManager {

    /**
     * message and members are nullable, so an index entry can be emitted before either is known.
     */
    data class ThreadIndexMeta(
            val threadIndex: ThreadIndex,
            val message: Message?,
            val members: List<User>?)

    /**
     * Both ids default to empty strings, which also gives the class a no-argument constructor.
     */
    data class ReplyMeta(
        val chatroomId: String = "",
        val threadId: String = ""
    )

    fun enter(messageId: String): Flowable<Boolean>

    fun exists(messageId: String): Flowable<Boolean>

    fun create(messageId: String): Flowable<Thread>

    fun get(messageId: String): Flowable<Thread>

    fun like(replyId: String): Flowable<Boolean>
    
    fun unlike(replyId: String): Flowable<Boolean>

    fun getReplies(of: String, limit: Int): Flowable<Operation<Message>>

    fun getLastReplies(of: String, limit: Int): Flowable<Operation<Message>>

    fun getReply(replyId: String): Flowable<Message>

    fun listenTo(threadId: String): Flowable<Operation<Message>>

    /**
     * VisibleForTesting marks getLastEntered and delete as exposed for tests rather than general
     * callers.
     */
    @VisibleForTesting
    fun getLastEntered(messageId: String): Flowable<Long>

    fun follow(messageId: String): Flowable<Boolean>

    fun unfollow(messageId: String): Flowable<Boolean>

    fun getThreadsOf(userId: String): Flowable<Operation<ThreadIndexMeta>>

    fun listenToThreadsOf(userId: String): Flowable<Operation<ThreadIndexMeta>>

    /**
     * The two send overloads differ only in payload, image bytes or text, and both take the target
     * id as to.
     */
    fun send(image: ByteArray, to: String): Flowable<Boolean>

    fun send(text: String, to: String): Flowable<Boolean>

    @VisibleForTesting
    fun delete(messageId: String): Flowable<Boolean>

    fun deleteReply(replyId: String): Flowable<Boolean>
}
