package com.sytalia.ryze.model

import com.sytalia.ryze.data.Message
import io.reactivex.functions.Function

/**
 * Maps a speaker message to a Remove operation for the shared operation stream.
 */
internal object SpeakerRemoveMapper : Function<Message, Operation.Remove<Message>> {
    override fun apply(it: Message) = Operation.Remove(it)
}
