/*
 * Wraps each ThreadIndexMeta in Operation.Change. As a singleton object, one instance serves every
 * use.
 */
package com.sytalia.ryze.model

import com.sytalia.ryze.model.ThreadManager.ThreadIndexMeta
import io.reactivex.functions.Function

object ToChangeOperation : Function<ThreadIndexMeta, Operation.Change<ThreadIndexMeta>> {
    override fun apply(meta: ThreadIndexMeta): Operation.Change<ThreadIndexMeta> = Operation.Change(meta)
}
