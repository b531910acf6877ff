/*
 * Describes the thread fields the list adapter uses for identity, ordering and row layout choice.
 */
package com.sytalia.ryze.thread.threads

interface IThreadViewMeta {

    val id: String

    val updateTime: Long

    val hasImage: Boolean

    val hasLink: Boolean

}
