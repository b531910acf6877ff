/*
 * Pairs a ThreadIndexMeta with a Message, returning a copy that differs only in its message field;
 * the input stays untouched.
 */
package com.sytalia.ryze.model

import com.sytalia.ryze.data.Message
import io.reactivex.functions.BiFunction

internal object BindMessageCombiner : BiFunction<ThreadManager.ThreadIndexMeta, Message, ThreadManager.ThreadIndexMeta> {

    override fun apply(data: ThreadManager.ThreadIndexMeta, message: Message): ThreadManager.ThreadIndexMeta {
        return data.copy(message = message)
    }

}
