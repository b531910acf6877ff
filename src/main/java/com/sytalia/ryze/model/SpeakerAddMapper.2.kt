package com.sytalia.ryze.model

import com.sytalia.ryze.data.Message
import io.reactivex.functions.Function

/**
 * Maps a speaker message to an Add operation for the shared operation stream.
 */
internal object SpeakerAddMapper : Function<Message, Operation.Add<Message>> {
    override fun apply(it: Message) = Operation.Add(it)
}
