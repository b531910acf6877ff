/*
 * Wraps each Message in Operation.Remove, typed as Remove so callers keep the specific subtype.
 */
package com.sytalia.ryze.model

import com.sytalia.ryze.data.Message
import io.reactivex.functions.Function

    internal object SpeakerRemoveMapper : Function<Message, Operation.Remove<Message>> {
        override fun apply(message: Message): Operation.Remove<Message> {
            return Operation.Remove(message)
        }
    }
