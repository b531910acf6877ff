/*
 * Passes every message except the one keyed by the given end id, letting a stream drop a page's
 * boundary message.
 */
package com.sytalia.ryze.model

import com.sytalia.ryze.data.Message
import io.reactivex.functions.Predicate

internal class NotEndingAtMessage(private val endingAtMessageId: String) : Predicate<Message> {
    override fun test(message: Message): Boolean {
        return message.key != endingAtMessageId
    }
}
