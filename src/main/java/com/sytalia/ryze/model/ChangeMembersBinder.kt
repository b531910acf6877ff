/*
 * Maps each ThreadIndexMeta to the Flowable from outer.impl.bindMembers; its body matches
 * AddMembersBinder and RemoveMembersBinder, so the three differ only by type.
 */
package com.sytalia.ryze.model

import com.sytalia.ryze.model.ThreadManager.ThreadIndexMeta
import io.reactivex.Flowable
import io.reactivex.functions.Function

class ChangeMembersBinder(
    private val outer: ListenToThreadsOfFlow
) : Function<ThreadIndexMeta, Flowable<ThreadIndexMeta>> {
    override fun apply(meta: ThreadIndexMeta): Flowable<ThreadIndexMeta> = outer.impl.bindMembers(meta)
}
