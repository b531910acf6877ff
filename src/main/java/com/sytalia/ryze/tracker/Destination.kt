/*
 * Contract for sinks that receive a named event with optional attributes.
 */
package com.sytalia.ryze.tracker

interface Destination {
    fun track(type: String, attributes: Map<String, Any>?)
}
