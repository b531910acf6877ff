package com.sytalia.ryze.model

import com.sytalia.ryze.data.Message
import io.reactivex.Flowable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function

/**
 * Sets repliedByUser on a message from membership of the captured message's thread.
 */
class RepliedByUserMapper(private val impl: ChatManagerImpl,
                          private val message: Message) : Function<Message, Flowable<Message>> {
    override fun apply(incoming: Message): Flowable<Message> {
        return if (message.thread != null) {
            // Flags the message as replied when the current user is a member of its thread
            Flowable.combineLatest<Message, List<String>, Message>(Flowable.just(incoming), impl.getMembersOf(message.thread), BiFunction { latest, members ->
                if (members.contains(impl.userManager.currentUser.key)) latest.copy(repliedByUser = true) else latest.copy(repliedByUser = false)
            })
        } else {
            // Emits the argument unchanged when there is no thread.
            Flowable.just(incoming)
        }
    }
}
