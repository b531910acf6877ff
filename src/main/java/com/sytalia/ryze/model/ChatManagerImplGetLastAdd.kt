package com.sytalia.ryze.model

import com.sytalia.ryze.data.Message
import io.reactivex.functions.Function

/**
 * Wraps one message as an add operation, unchanged.
 */
object ChatManagerImplGetLastAdd : Function<Message, Operation.Add<Message>> {
    override fun apply(message: Message): Operation.Add<Message> {
        return Operation.Add(message)
    }
}
