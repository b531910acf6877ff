/*
 * Wraps each Message in an Operation.Add, so a stream of messages becomes a stream of add
 * operations.
 */
package com.sytalia.ryze.model

import com.sytalia.ryze.data.Message
import io.reactivex.functions.Function

internal object MessageAddMapper : Function<Message, Operation<Message>>{
    override fun apply(message: Message): Operation<Message> {
        return Operation.Add(message)
    }
}
