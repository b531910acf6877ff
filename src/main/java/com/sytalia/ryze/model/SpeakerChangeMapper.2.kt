package com.sytalia.ryze.model

import com.sytalia.ryze.data.Message
import io.reactivex.functions.Function

/**
 * Maps a speaker message to a Change operation for the shared operation stream.
 */
internal object SpeakerChangeMapper : Function<Message, Operation.Change<Message>> {
    override fun apply(it: Message) = Operation.Change(it)
}
