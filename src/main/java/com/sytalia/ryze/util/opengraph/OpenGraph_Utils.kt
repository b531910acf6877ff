/*
 * Builds OpenGraphMeta from an OpenGraph, keeping originalUrl and using an empty string for each
 * tag whose content is null.
 */
package com.sytalia.ryze.util.opengraph

import com.sytalia.ryze.ogmeta.OpenGraphMeta

fun OpenGraph.toOpenGraphMeta(): OpenGraphMeta {
    return OpenGraphMeta(
            originalUrl,
            getContent("title") ?: "",
            getContent("type") ?: "",
            getContent("image") ?: "",
            getContent("video") ?: "",
            getContent("audio") ?: "",
            getContent("description") ?: ""
    )
}
