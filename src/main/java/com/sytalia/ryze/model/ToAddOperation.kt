/*
 * Wraps each ThreadIndexMeta in Operation.Add. As a singleton object, one instance serves every
 * use.
 */
package com.sytalia.ryze.model

import com.sytalia.ryze.model.ThreadManager.ThreadIndexMeta
import io.reactivex.functions.Function

object ToAddOperation : Function<ThreadIndexMeta, Operation.Add<ThreadIndexMeta>> {
    override fun apply(meta: ThreadIndexMeta): Operation.Add<ThreadIndexMeta> = Operation.Add(meta)
}
