package com.sytalia.ryze.common.cache;

/**
 * Very simple cache interface.
 *
 * @param <K> Cache keys.
 * @param <V> Cache values.
 */
public interface Cache<K, V> {
  V put(K key, V value);
  V get(K key);
  V remove(K key);

  void clear();

  /**
   * These are the current and maximum memory use; BitmapLruCache sizes its values in bytes.
   */
  int getMemorySize();
  int getMaxMemorySize();
}
