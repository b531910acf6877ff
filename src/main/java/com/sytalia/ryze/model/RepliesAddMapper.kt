/*
 * Wraps each reply as an Operation.Add so it can travel in a stream of list operations.
 */
package com.sytalia.ryze.model

import com.sytalia.ryze.data.Message
import io.reactivex.functions.Function

internal object RepliesAddMapper : Function<Message, Operation.Add<Message>> {
    override fun apply(reply: Message) = Operation.Add(reply)
}
