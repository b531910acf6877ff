/*
 * Maps a Message to true exactly when its thread field is non-null.
 */
package com.sytalia.ryze.model

import com.sytalia.ryze.data.Message
import io.reactivex.functions.Function

internal object ExistsMapper : Function<Message, Boolean> {

    override fun apply(message: Message): Boolean {
        return message.thread != null
    }

}
