/*
 * Maps a room id to a buffered Flowable that, on subscribe, removes the current user's like on the
 * message messageId.
 */
package com.sytalia.ryze.model

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.functions.Function

internal class UnlikeMapper(
        val manager: ChatManagerImpl,
        val messageId: String
): Function<String, Flowable<Boolean>> {

    override fun apply(roomId: String): Flowable<Boolean> =
            Flowable.create(
                    UnlikeSource(this,roomId),
                    BackpressureStrategy.BUFFER)
}
