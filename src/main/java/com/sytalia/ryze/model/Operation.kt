/*
 * Tags a payload as added, removed or changed, and value reads it from any subtype.
 */
package com.sytalia.ryze.model

sealed class Operation<out T>(val value: T) {
    data class Add<out T>(val thing: T): Operation<T>(thing)
    data class Remove<out T>(val thing: T): Operation<T>(thing)
    data class Change<out T>(val thing: T): Operation<T>(thing)
}
