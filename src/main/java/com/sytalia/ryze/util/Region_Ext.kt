/*
 * Tests whether a coordinate lies within radius meters of the region's center, which must hold
 * "lat" and "lng" as Double.
 */
package com.sytalia.ryze.util

import android.location.Location
import com.sytalia.ryze.data.Region

fun Region.contains(lat: Double, lng: Double): Boolean {
    val point = Location("")
    point.latitude = lat
    point.longitude = lng
    val center = Location("")
    center.latitude = (this.center["lat"] as Double)
    center.longitude = (this.center["lng"] as Double)
    return point.distanceTo(center) <= radius
}
