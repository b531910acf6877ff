/*
 * Holds one chat message as stored in Firebase Realtime Database; properties marked with Exclude
 * stay out of what Firebase writes. A secondary constructor builds a message from a raw map and
 * accepts number fields as either Long or Double. checkType returns a copy marked SENDER or
 * RECIPIENT for the current user.
 */
package com.sytalia.ryze.data

import com.google.firebase.database.Exclude

/**
 * Every parameter has a default, so Kotlin also generates the no-argument constructor that
 * Firebase deserialization needs.
 */
data class Message(
    @get:Exclude
    val key: String = "",
    val sendTime: Long = 0L,
    val speakerId: String = "",
    val speakerName: String = "",
    val text: String? = null,
    val thread: String? = "",
    val imageUrl:String? = null,
    val videoUrl: String? = null,
    val totalLikes: Long? = null,
    val totalReplies: Long? = 0,
    val likes: Map<String,Long>? = null,
    val language: String? = null,
    val translations: Map<String,String>? = null,
    @get:Exclude val repliedByUser: Boolean = false,
    @get:Exclude val speaker: User? = null,
    @get:Exclude val chatroom: Chatroom? = null,
    @get:Exclude val type: Type? = Type.NONE,
    @get:Exclude val timestamp: Long? = null
) {
    enum class Type(val type: Int) {
        NONE(0),
        SENDER(1),     // Sent by User
        RECIPIENT(2),  // Sent by someone else
        ;
        companion object {
            /**
             * values() allocates a new array on each call, so the array is cached once.
             */
            private val cache = values()
            /**
             * Looks up by array position, which works because each type value equals its ordinal:
             * 2 gives RECIPIENT, and any value outside 0..2 throws.
             */
            fun fromInt(type: Int): Type = cache[type]
        }
    }

    // Add a secondary constructor to convert HashMap to Message object
    constructor(map: Map<*, *>) : this(
        key = "",
        sendTime = if (map["sendTime"] is Double) (map["sendTime"] as Double).toLong() else map["sendTime"] as Long,
        speakerId = map["speakerId"] as String,
        speakerName = map["speakerName"] as String,
        text = map["text"] as? String,
        thread = map["thread"] as? String,
        imageUrl = map["imageUrl"] as? String,
        videoUrl = map["videoUrl"] as? String,
        totalLikes = map["totalLikes"] as? Long ?: (map["totalLikes"] as? Double)?.toLong(),
        totalReplies = map["totalReplies"] as? Long ?: (map["totalReplies"] as? Double)?.toLong(),
        likes = map["likes"] as? Map<String, Long>,
        language = map["language"] as? String,
        translations = map["translations"] as? Map<String, String>,
    )

    companion object {
        fun checkType(currentUserId: String, message: Message): Message {
            // NONE is never produced here: matching ids give SENDER, and anything else gives
            // RECIPIENT.
            val type = when (currentUserId == message.speakerId) {
                true -> Type.SENDER
                else -> Type.RECIPIENT
            }
            // copy leaves the given message unchanged.
            return message.copy(type = type)
        }
    }
}
