// Stands in for the Kache interface of the com.yundom.kache library (not served): a key-value
// cache; get is an operator so callers can read it as cache[key].
package com.yundom.kache

interface Kache<K, V> {
    operator fun get(key: K): V?

    fun put(key: K, value: V): V?
}
