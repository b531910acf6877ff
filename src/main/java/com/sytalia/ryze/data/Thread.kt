/*
 * Turns a loosely typed map, such as a Firebase Realtime Database value, into a Thread with member
 * metadata and replies. The constructor call creates empty maps only where the matching entries
 * are maps, and the body then fills them, giving each child its map key. @get:Exclude keeps key
 * out of Firebase serialization.
 */
package com.sytalia.ryze.data

import com.google.firebase.database.Exclude
import java.util.HashMap

data class Thread (
    @get:Exclude
    val key: String = "",
    val messageId: String,
    val lastUpdated: Long?,
    val members: MutableMap<String, MemberMeta>?,
    val replies: MutableMap<String, Message>?
) {
    constructor(data: Map<*, *>) : this(
        key = "",
        messageId = (data["messageId"] as String),
        lastUpdated = when (val it = data["lastUpdated"]) {
            // An absent lastUpdated stays null, a Double is truncated so 12.9 becomes 12, and any
            // other type fails the Long cast.
            null -> null
            is Double -> it.toLong()
            else -> it as Long
        },
        members = if(data["members"] is Map<*, *>) HashMap<String, MemberMeta>() else null,
        replies = if(data["replies"] is Map<*, *>) HashMap<String, Message>() else null
    ) {

        ((data["members"]) as? Map<*, *>)?.let {
            // Entries whose value is not a map are skipped, while a non-String key throws.
            it.forEach { entry ->
                val key = (entry.key as String)
                (entry.value as? Map<String, Any?>)?.let { valueMap ->
                    this.members?.put(
                        key, MemberMeta(valueMap)
                            .copy(
                                key = key
                            )
                    )
                }
            }
        }
        ((data["replies"]) as? Map<*, *>)?.let {
            it.forEach { entry ->
                val key = (entry.key as String)
                (entry.value as? Map<String, Any?>)?.let { valueMap ->
                    this.replies?.put(
                        key, Message(valueMap).let {
                            // Each reply's key is replaced with its map key.
                            it.copy(
                                key = key
                            )
                        }
                    )
                }
            }
        }
    }

    data class MemberMeta(
        @get:Exclude
        val key: String = "",
        val lastEntered: Long?,
        val mute: Boolean
    ) {
        /**
         * Both lastEntered and mute must be present, because a null value fails these non-null
         * casts and throws.
         */
        constructor(data: Map<String, Any?>) : this(
            key = "",
            lastEntered = when (val it = data["lastEntered"]) {
                is Double -> it.toLong()
                else -> it as Long
            },
            mute = (data["mute"] as Boolean)
        )
    }
}
