/*
 * Contract for fetching Open Graph metadata for a URL as a stream.
 */
package com.sytalia.ryze.ogmeta

import io.reactivex.Flowable

interface OpenGraphMetaLoader {
    /**
     *  Load the meta info of the given [url].
     */
    fun load(url: String): Flowable<OpenGraphMeta>
}
