/*
 * Combines a ThreadIndexMeta with a member list by returning a copy whose members field is
 * replaced, leaving data unchanged.
 */
package com.sytalia.ryze.model

import com.sytalia.ryze.data.User
import io.reactivex.functions.BiFunction

internal object BindMembersCombiner : BiFunction<ThreadManager.ThreadIndexMeta, List<User>, ThreadManager.ThreadIndexMeta> {

    override fun apply(data: ThreadManager.ThreadIndexMeta, members: List<User>): ThreadManager.ThreadIndexMeta {
        return data.copy(members = members)
    }
}
