/*
 * Wraps each Message in Operation.Change, typed as Change so callers keep the specific subtype.
 */
package com.sytalia.ryze.model

import com.sytalia.ryze.data.Message
import io.reactivex.functions.Function

internal object SpeakerChangeMapper : Function<Message, Operation.Change<Message>> {
    override fun apply(message: Message): Operation.Change<Message> {
        return Operation.Change(message)
    }
}
