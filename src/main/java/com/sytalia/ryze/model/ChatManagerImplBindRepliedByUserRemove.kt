package com.sytalia.ryze.model

import com.sytalia.ryze.data.Message
import io.reactivex.functions.Function

/**
 * Wraps each incoming message as a remove operation, unchanged.
 */
object ChatManagerImplBindRepliedByUserRemove : Function<Message, Operation.Remove<Message>> {
    override fun apply(it: Message): Operation.Remove<Message> = Operation.Remove(it)
}
