/*
 * Orders thread-index Add operations by lastUpdated ascending, so older threads sort first. For
 * example, 5 against 9 gives -1, and equal times give 0, so a stable sort keeps their input order.
 */
package com.sytalia.ryze.model

import com.sytalia.ryze.model.ThreadManager.ThreadIndexMeta

internal object ThreadIndexAddComparator : Comparator<Operation.Add<ThreadIndexMeta>> {
    override fun compare(left: Operation.Add<ThreadIndexMeta>,
                         right: Operation.Add<ThreadIndexMeta>): Int {
        val leftLastUpdated = left.thing.threadIndex.lastUpdated
        val rightLastUpdated = right.thing.threadIndex.lastUpdated
        return if (leftLastUpdated < rightLastUpdated) {
            -1
        } else if (leftLastUpdated == rightLastUpdated) {
            0
        } else {
            1
        }
    }
}
