/*
 * Orders add operations by the sendTime of the message each carries, earliest first; equal times
 * compare as 0.
 */
package com.sytalia.ryze.model

import com.sytalia.ryze.data.Message
import java.util.Comparator

object SendTimeAscendingComparator : Comparator<Operation.Add<Message>> {
    override fun compare(a: Operation.Add<Message>, b: Operation.Add<Message>): Int {
        return if (a.thing.sendTime < b.thing.sendTime) -1 else if (a.thing.sendTime == b.thing.sendTime) 0 else 1
    }
}
