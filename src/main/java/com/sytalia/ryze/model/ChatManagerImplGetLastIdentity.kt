package com.sytalia.ryze.model

import com.sytalia.ryze.data.Message
import io.reactivex.functions.Function

/**
 * Returns the same list, for operators that need a mapping function.
 */
object ChatManagerImplGetLastIdentity : Function<List<Message>, List<Message>> {
    override fun apply(message: List<Message>): List<Message> {
        return message
    }
}
