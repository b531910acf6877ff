package com.sytalia.ryze.data

/**
 * In the map constructor, radius may be a Long or a Double. A Double is cut down to a Long, so 2.9
 * becomes 2.
 */
data class Region(
    val radius: Long,
    val center: Map<String, Double>,
) {

    // Add a secondary constructor to convert HashMap to Region object
    constructor(map: Map<String, Any?>) : this(
        radius = if (map["radius"] is Double) (map["radius"] as Double).toLong() else map["radius"] as Long,
        center = map["center"] as Map<String, Double>
    )
}
