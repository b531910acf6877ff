/*
 * Wraps each ThreadIndexMeta as an Operation.Add so it can be sorted with
 * ThreadIndexAddComparator.
 */
package com.sytalia.ryze.model

import com.sytalia.ryze.model.ThreadManager.ThreadIndexMeta
import io.reactivex.functions.Function

internal object ThreadIndexAddMapper : Function<ThreadIndexMeta, Operation.Add<ThreadIndexMeta>> {
    override fun apply(meta: ThreadIndexMeta) = Operation.Add(meta)
}
