/*
 * Turns a ThreadManager.ThreadIndexMeta into list-row data. The id and update time come from the
 * thread index, and the image and link flags come from the last message. The speaker and members
 * are held as chat users.
 */
package com.sytalia.ryze.thread.threads

import com.sytalia.ryze.chatkit.ChatUser
import com.sytalia.ryze.chatkit.ChatUserImpl
import com.sytalia.ryze.model.ThreadManager
import com.sytalia.ryze.util.getUrlList

data class ThreadViewMeta(val meta: ThreadManager.ThreadIndexMeta,
                          val speaker: ChatUser?,
                          val members: MutableList<ChatUser>) : IThreadViewMeta {

    /**
     * Wraps the message speaker, if any, and each member in ChatUserImpl. A missing message or
     * speaker leaves speaker null, and a missing member list leaves members empty.
     */
    constructor(meta: ThreadManager.ThreadIndexMeta)
            : this(meta, meta.message?.speaker?.let { ChatUserImpl(it) }, ArrayList()) {
        meta.members?.forEach {
            members.add(ChatUserImpl(it))
        }
    }

    override val id: String
        get() = meta.threadIndex.key

    override val updateTime: Long
        get() = meta.threadIndex.lastUpdated

    override val hasImage: Boolean
        get() = meta.message?.imageUrl != null

    /**
     * Null text is read as an empty string, so a thread without text never counts as a link.
     */
    override val hasLink: Boolean
        get() = getUrlList(meta.message?.text ?: "").isNotEmpty()


}
