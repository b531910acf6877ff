/*
 * Converts a ThreadIndex operation into the same kind of ThreadIndexMeta operation: Add stays Add,
 * Remove stays Remove, and Change stays Change. Each meta wraps the index and leaves its other two
 * fields null; nothing fills them here.
 */
package com.sytalia.ryze.model

import com.sytalia.ryze.data.ThreadIndex
import com.sytalia.ryze.model.ThreadManager.ThreadIndexMeta
import io.reactivex.functions.Function

object ThreadIndexToMeta : Function<Operation<ThreadIndex>, Operation<ThreadIndexMeta>> {
    override fun apply(op: Operation<ThreadIndex>): Operation<ThreadIndexMeta> {
        // This when has no else and is still an expression, so the compiler accepts it only
        // because Add, Remove and Change cover every Operation type.
        return when (op) {
            is Operation.Add -> {
                Operation.Add<ThreadIndexMeta>(
                    ThreadIndexMeta(
                        op.thing,
                        null,
                        null
                    )
                )
            }
            is Operation.Remove -> {
                Operation.Remove<ThreadIndexMeta>(
                    ThreadIndexMeta(
                        op.thing,
                        null,
                        null
                    )
                )
            }
            is Operation.Change -> {
                Operation.Change<ThreadIndexMeta>(
                    ThreadIndexMeta(
                        op.thing,
                        null,
                        null
                    )
                )
            }
        }
    }
}
