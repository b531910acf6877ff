/*
 * Maps a Message to an operation of the same kind as the captured operation. The message is copied
 * with a timestamp taken from that operation's value. The value must be a Pair whose second
 * element is a Number. For example, Pair("m1", 1500.0) gives timestamp 1500L.
 */
package com.sytalia.ryze.model

import com.sytalia.ryze.data.Message
import io.reactivex.functions.Function

internal class LikesOperationMapper(private val operation: Operation<*>) : Function<Message, Operation<Message>> {

    override fun apply(msg: Message) =
            when (operation) {
                is Operation.Add -> {
                    Operation.Add(msg.copy(timestamp = (operation.value as Pair<String, Number>).second.toLong()))
                }
                is Operation.Remove -> {
                    Operation.Remove(msg.copy(timestamp = (operation.value as Pair<String, Number>).second.toLong()))
                }
                is Operation.Change -> {
                    Operation.Change(msg.copy(timestamp = (operation.value as Pair<String, Number>).second.toLong()))
                }
            }

}
