/*
 * Holds a page's Open Graph fields as plain strings, each defaulting to empty.
 */
package com.sytalia.ryze.ogmeta

data class OpenGraphMeta (
        val url: String = "",
        val title: String = "",
        val type: String = "",
        val image: String = "",
        val video: String = "",
        val audio: String = "",
        val description: String = ""
)
