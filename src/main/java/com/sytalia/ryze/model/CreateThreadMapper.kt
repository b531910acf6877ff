/*
 * Turns a Message into a Flowable of its Thread, first creating the thread record through
 * impl.createInternal when the message has a chatroom but no thread.
 */
package com.sytalia.ryze.model

import com.sytalia.ryze.data.Message
import com.sytalia.ryze.data.Thread
import io.reactivex.Flowable
import io.reactivex.functions.Function
import java.util.concurrent.TimeUnit

internal class CreateThreadMapper(
        private val impl: ThreadManagerImpl,
        private val messageId: String
) : Function<Message, Flowable<Thread>> {

    override fun apply(data: Message): Flowable<Thread> {

        // Create the thread only when the message has none yet, then load it after a short delay
        return if (data.thread == null && data.chatroom != null) {
            // Both data.key and the chatroom key must be non-null here or this throws; the thread
            // is created for data.key but reloaded by messageId.
            impl.createInternal(data.key!!, data.chatroom!!.key!!)
                    .delay(2, TimeUnit.SECONDS)
                    .flatMap {
                        if (it) {
                            impl.get(messageId)
                        } else {
                            Flowable.error(RuntimeException("Create thread failed, messageId is $messageId"))
                        }
                    }
        } else {
            impl.get(messageId)
        }
    }
}
