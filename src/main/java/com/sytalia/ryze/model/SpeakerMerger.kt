/*
 * Pairs a message with a user by returning the message's copy with speaker set to that user,
 * fitting RxJava's two-input operators.
 */
package com.sytalia.ryze.model

import com.sytalia.ryze.data.Message
import com.sytalia.ryze.data.User
import io.reactivex.functions.BiFunction

internal object SpeakerMerger : BiFunction<Message, User, Message> {
    override fun apply(message: Message, user: User): Message {
        return message.copy(speaker = user)
    }
}
