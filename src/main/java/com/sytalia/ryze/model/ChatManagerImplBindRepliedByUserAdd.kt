package com.sytalia.ryze.model

import com.sytalia.ryze.data.Message
import io.reactivex.functions.Function

/**
 * Wraps each incoming message as an add operation, unchanged.
 */
object ChatManagerImplBindRepliedByUserAdd : Function<Message, Operation.Add<Message>> {
    override fun apply(it: Message): Operation.Add<Message> = Operation.Add(it)
}
