/*
 * Builds a location from a loosely typed map: lat and lng also accept Long values, widened so 3
 * becomes 3.0, while updatedAt must be a Long.
 */
package com.sytalia.ryze.data

data class TimestampedLocation (
    val lat: Double,
    val lng: Double,
    val updatedAt: Long
) {
    constructor(data: Map<String, Any?>) : this(
        lat = when (val it = data["lat"]) {
            is Long -> it.toDouble()
            else -> it as Double
        },
        lng = when (val it = data["lng"]) {
            is Long -> it.toDouble()
            else -> it as Double
        },
        updatedAt = data["updatedAt"] as Long
    )
}
