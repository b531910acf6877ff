/*
 * Sorts message operations by send time; both operands must be Operation.Add, since each is cast
 * before its message is read.
 */
package com.sytalia.ryze.model

import com.sytalia.ryze.data.Message
import java.util.Comparator

// Orders by send time, newest first
internal object SendTimeComparator : Comparator<Operation<Message>>{
    override fun compare(o1: Operation<Message>?, o2: Operation<Message>?): Int {
        val t1 = (o1 as Operation.Add<Message>).thing.sendTime
        val t2 = (o2 as Operation.Add<Message>).thing.sendTime
        // With t1 = 200 and t2 = 100, the result is -1, so o1 comes first.
        return when {
            t2 < t1 -> -1
            t2 == t1 -> 0
            else -> 1
        }
    }
}
