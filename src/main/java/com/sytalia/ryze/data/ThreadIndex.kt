/*
 * Turns a loosely typed map into a ThreadIndex. messageId, unread, mute and lastUpdated must be
 * present with matching types, and unread and lastUpdated may arrive as Double and are truncated
 * to Long. members stays null unless its entry is a map.
 */
package com.sytalia.ryze.data

import com.google.firebase.database.Exclude
import java.util.HashMap

data class ThreadIndex (
    @get:Exclude
    val key: String = "",
    val messageId: String,
    val unread: Long,
    val mute: Boolean,
    val lastUpdated: Long,
    val members: MutableMap<String, Boolean>?
) {
    constructor(data: Map<String, Any?>) : this(
        key = "",
        messageId = (data["messageId"] as String),
        unread = when (val it = data["unread"]) {
            is Double -> it.toLong()
            else -> it as Long
        },
        mute = (data["mute"] as Boolean),
        lastUpdated = when (val it = data["lastUpdated"]) {
            is Double -> it.toLong()
            else -> it as Long
        },
        members = if(data["members"] is Map<*, *>) HashMap<String, Boolean>() else null
    ) {
        ((data["members"]) as? Map<*, *>)?.forEach { entry ->
            val key = (entry.key as String)
            // A member value that is not a Boolean throws here rather than being skipped.
            val value = (entry.value as Boolean)
            this.members?.put(key, value)
        }
    }
}
