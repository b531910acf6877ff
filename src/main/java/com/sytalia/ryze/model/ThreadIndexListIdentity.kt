/*
 * Returns the list of thread-index Add operations unchanged, as a Function for stream operators
 * that require a mapping.
 */
package com.sytalia.ryze.model

import com.sytalia.ryze.model.ThreadManager.ThreadIndexMeta
import io.reactivex.functions.Function

internal object ThreadIndexListIdentity :
        Function<List<Operation.Add<ThreadIndexMeta>>, List<Operation.Add<ThreadIndexMeta>>> {
    override fun apply(op: List<Operation.Add<ThreadIndexMeta>>) = op
}
