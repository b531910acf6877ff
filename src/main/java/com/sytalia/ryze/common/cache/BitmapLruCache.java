package com.sytalia.ryze.common.cache;

import android.graphics.Bitmap;
import android.os.Build;

/**
 * {@link LruCache} to cache {@link Bitmap}s.
 */
public final class BitmapLruCache extends LruCache<String, Bitmap> {

  /**
   * Creates a new {@link BitmapLruCache}.
   */
  @SuppressWarnings("WeakerAccess")
  public BitmapLruCache() {
    super();
  }

  /**
   * Creates a new {@link BitmapLruCache}.
   * @param maxMemorySize The maximum allowed size of the cache.
   */
  public BitmapLruCache(int maxMemorySize) {
    super(maxMemorySize);
  }

  private static int getBitmapSize(Bitmap bitmap) {
    final int size;
    // Bitmap.getByteCount exists only from API 12 (HONEYCOMB_MR1), so older devices use the
    // row-byte product instead.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
      size = bitmap.getByteCount();
    } else {
      size = getByteCount(bitmap);
    }
    // A negative size, such as one from int overflow, fails here rather than reaching the cache's
    // size accounting.
    if (size < 0) {
      throw new IllegalStateException("Bitmap size is negative. Size=" + bitmap);
    }
    return size;
  }

  private static int getByteCount(Bitmap bitmap)
  {
    // This is the row stride times the height: 100 rows of 400 bytes give 40000.
    return bitmap.getRowBytes() * bitmap.getHeight();
  }

  @Override
  protected String getClassName() {
    return BitmapLruCache.class.getName();
  }

  @Override
  protected int getValueSize(Bitmap bitmap) {
    return getBitmapSize(bitmap);
  }
}
