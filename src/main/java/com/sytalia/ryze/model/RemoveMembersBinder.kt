/*
 * Maps each ThreadIndexMeta to the Flowable from outer.impl.bindMembers, exactly as the add and
 * change binders do.
 */
package com.sytalia.ryze.model

import com.sytalia.ryze.model.ThreadManager.ThreadIndexMeta
import io.reactivex.Flowable
import io.reactivex.functions.Function

class RemoveMembersBinder(
    private val outer: ListenToThreadsOfFlow
) : Function<ThreadIndexMeta, Flowable<ThreadIndexMeta>> {
    override fun apply(meta: ThreadIndexMeta): Flowable<ThreadIndexMeta> = outer.impl.bindMembers(meta)
}
