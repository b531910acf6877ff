/*
 * Wraps a Message in Operation.Add, typed as Add rather than the general Operation.
 */
package com.sytalia.ryze.model

import com.sytalia.ryze.data.Message
import io.reactivex.functions.Function

    internal object SpeakerAddMapper : Function<Message, Operation.Add<Message>>{
        override fun apply(message: Message): Operation.Add<Message> {
            return Operation.Add(message)
        }
    }
