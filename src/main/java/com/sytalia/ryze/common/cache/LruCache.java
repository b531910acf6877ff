package com.sytalia.ryze.common.cache;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * {@link Cache} that drops the least recently used entries once the sizes of its values, as given
 * by {@link #getValueSize}, add up to more than the maximum memory size.
 *
 * @param <K> Cache keys.
 * @param <V> Cache values.
 */
public abstract class LruCache<K, V> implements Cache<K, V> {

  // Access order, so iteration starts at the least recently used entry.
  private final LinkedHashMap<K, V> map = new LinkedHashMap<>(16, 0.75f, true);
  private final int maxMemorySize;
  private int memorySize;

  /**
   * Creates a new {@link LruCache} allowed an eighth of the memory the VM may use.
   */
  public LruCache() {
    this((int) (Runtime.getRuntime().maxMemory() / 8));
  }

  /**
   * Creates a new {@link LruCache}.
   * @param maxMemorySize The maximum allowed size of the cache.
   */
  public LruCache(int maxMemorySize) {
    this.maxMemorySize = maxMemorySize;
  }

  @Override
  public synchronized V put(K key, V value) {
    V previous = map.put(key, value);
    memorySize += getValueSize(value);
    if (previous != null) {
      memorySize -= getValueSize(previous);
    }
    trimToSize(maxMemorySize);
    return previous;
  }

  @Override
  public synchronized V get(K key) {
    return map.get(key);
  }

  @Override
  public synchronized V remove(K key) {
    V previous = map.remove(key);
    if (previous != null) {
      memorySize -= getValueSize(previous);
    }
    return previous;
  }

  @Override
  public synchronized void clear() {
    map.clear();
    memorySize = 0;
  }

  @Override
  public synchronized int getMemorySize() {
    return memorySize;
  }

  @Override
  public int getMaxMemorySize() {
    return maxMemorySize;
  }

  private void trimToSize(int size) {
    Iterator<Map.Entry<K, V>> iterator = map.entrySet().iterator();
    while (memorySize > size && iterator.hasNext()) {
      memorySize -= getValueSize(iterator.next().getValue());
      iterator.remove();
    }
  }

  @Override
  public synchronized String toString() {
    return getClassName() + "[memorySize=" + memorySize + ", maxMemorySize=" + maxMemorySize + "]";
  }

  protected abstract String getClassName();

  protected abstract int getValueSize(V value);
}
