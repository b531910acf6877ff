/*
 * Models a user profile stored in Firebase; Exclude on the key and providers getters keeps those
 * two out of serialization.
 */
package com.sytalia.ryze.data

import com.google.firebase.database.Exclude

data class User(
        @get:Exclude
        val key: String = "",
        @get:Exclude
        val providers: List<String> = emptyList(),
        val name: String = "",
        val description: String? = null,
        val photo: String = "",
        val fcmId: String = "",
        val location: TimestampedLocation? = null
) {
    companion object {
        val nullObject: User = User()
    }

    /**
     * Absent or mistyped entries fall back to defaults, and key and providers always stay empty
     * when built from a map.
     */
    constructor(data: Map<String, Any?>) : this(
            name = data["name"] as? String ?: "",
            description = data["description"] as? String,
            photo = data["photo"] as? String ?: "",
            fcmId = data["fcmId"] as? String ?: "",
            location = (data["location"] as? Map<String, Any>)?.let {
                // A RuntimeException from TimestampedLocation leaves location null instead of
                // failing the whole construction.
                try { TimestampedLocation(it) } catch (e: RuntimeException) { null }
            }
    )
}
