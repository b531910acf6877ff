/*
 * Loads Open Graph metadata for a URL and memoizes results in a 128-entry LRU cache keyed by the
 * URL string. The work runs only when the Flowable is subscribed. Each subscription checks the
 * cache, fetches on a miss, then emits one item and completes, or emits only an error.
 */
package com.sytalia.ryze.ogmeta

import com.sytalia.ryze.util.opengraph.OpenGraph
import com.sytalia.ryze.util.opengraph.toOpenGraphMeta
import com.yundom.kache.Builder
import com.yundom.kache.config.LRU

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable

class OpenGraphMetaLoaderImpl: OpenGraphMetaLoader {
    private val cache = Builder.build<String, OpenGraphMeta> {
        policy = LRU
        capacity = 128 // 128 items at most
    }

    override fun load(url: String): Flowable<OpenGraphMeta> {
        return Flowable.create<OpenGraphMeta>({
            // The lookup uses the exact URL string, so differently spelled URLs get separate
            // entries.
            var meta = cache[url]

            if (meta == null) {
                try {
                    // If not cached, try to load it.
                    val openGraph = OpenGraph(url, true)
                    meta = openGraph.toOpenGraphMeta()
                } catch (ex: Exception) {
                    it.onError(ex)
                    // Returning here keeps onNext and onComplete from following onError.
                    return@create
                }
            }

            // On a cache hit this stores the same value again under the same key.
            meta?.let { cache.put(url, it) }

            it.onNext(meta)
            it.onComplete()
        }, BackpressureStrategy.BUFFER)
    }
}
