/*
 * Wraps each ThreadIndexMeta in Operation.Remove. As a singleton object, one instance serves every
 * use.
 */
package com.sytalia.ryze.model

import com.sytalia.ryze.model.ThreadManager.ThreadIndexMeta
import io.reactivex.functions.Function

object ToRemoveOperation : Function<ThreadIndexMeta, Operation.Remove<ThreadIndexMeta>> {
    override fun apply(meta: ThreadIndexMeta): Operation.Remove<ThreadIndexMeta> = Operation.Remove(meta)
}
