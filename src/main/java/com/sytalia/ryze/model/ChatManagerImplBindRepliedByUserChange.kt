package com.sytalia.ryze.model

import com.sytalia.ryze.data.Message
import io.reactivex.functions.Function

/**
 * Wraps each incoming message as a change operation, unchanged.
 */
object ChatManagerImplBindRepliedByUserChange : Function<Message, Operation.Change<Message>> {
    override fun apply(it: Message): Operation.Change<Message> = Operation.Change(it)
}
