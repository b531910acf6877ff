/*
 * Replaces each message operation with the Flowable that the manager's getSpeaker returns for it.
 * MessagesForChatroom uses it in a flatMap.
 */
package com.sytalia.ryze.model

import com.sytalia.ryze.data.Message
import io.reactivex.Flowable
import io.reactivex.functions.Function

internal class SpeakerMapper(val outer: MessagesForChatroom) : Function<Operation<Message>, Flowable<Operation<Message>>> {

    override fun apply(op: Operation<Message>) = outer.manager.getSpeaker(op)

}
