// Stands in for the Builder of the com.yundom.kache library (not served): builds a cache with
// the configured policy and capacity.
package com.yundom.kache

import com.yundom.kache.config.LRU
import com.yundom.kache.config.Policy

class Builder {
    var policy: Policy = LRU
    var capacity: Int = 128

    companion object {
        fun <K, V> build(config: Builder.() -> Unit = {}): Kache<K, V> {
            val builder = Builder().apply(config)
            return when (builder.policy) {
                LRU -> LruKache(builder.capacity)
            }
        }
    }
}

/**
 * Keeps at most [capacity] entries and drops the least recently read or written one first.
 */
private class LruKache<K, V>(private val capacity: Int) : Kache<K, V> {
    private val map = object : LinkedHashMap<K, V>(16, 0.75f, true) {
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<K, V>?) = size > capacity
    }

    @Synchronized
    override fun get(key: K): V? = map[key]

    @Synchronized
    override fun put(key: K, value: V): V? = map.put(key, value)
}
