/*
 * Builds, for each chatroom id it receives, a cold Flowable that reads the newest replies of
 * thread `of` once and hands the result to LastRepliesListener through the emitter. Nothing is
 * read until subscription, and each subscription starts its own read.
 */
package com.sytalia.ryze.model

import com.sytalia.ryze.data.Message
import com.google.firebase.database.FirebaseDatabase
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableEmitter
import io.reactivex.FlowableOnSubscribe
import io.reactivex.functions.Function

/**
 * Fetches the most recent [limit] replies.
 */
internal class LastRepliesFlatMapper(private val of: String, private val limit: Int) : Function<String, Flowable<Operation<Message>>> {
    override fun apply(chatroomId: String): Flowable<Operation<Message>> =
            Flowable.create(object : FlowableOnSubscribe<Operation<Message>> {
                override fun subscribe(emitter: FlowableEmitter<Operation<Message>>) {
                    val firebaseDatabase = FirebaseDatabase.getInstance()
                    // Ordering by sendTime and then applying limitToLast keeps the entries with
                    // the largest sendTime, so with limit 20 and 50 replies only the 20 latest are
                    // read.
                    firebaseDatabase.reference.child("chatrooms/$chatroomId/threads/$of/replies")
                            .orderByChild("sendTime")
                            .limitToLast(limit)
                            .addListenerForSingleValueEvent(LastRepliesListener(emitter))
                }
            }, BackpressureStrategy.BUFFER)
}
