package com.sytalia.ryze.model

import com.sytalia.ryze.data.Message
import com.sytalia.ryze.data.User
import io.reactivex.functions.BiFunction

/**
 * Returns a copy carrying the user, leaving the original message unchanged.
 */
internal object MessageUserCombiner : BiFunction<Message, User, Message> {
    override fun apply(r: Message, user: User) = r.copy(speaker = user)
}
