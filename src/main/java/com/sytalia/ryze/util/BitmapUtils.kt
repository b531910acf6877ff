package com.sytalia.ryze.util

import android.graphics.Bitmap

/**
 * Resize [Bitmap] keeping aspect ratio. [maxSize] represents the new longest edge.
 */
fun Bitmap.resize(maxSize: Int): Bitmap {
    val aspectRatio = width / height.toFloat()
    // Landscape pins width to maxSize: 400x200 with maxSize 100 gives 100x50; square or portrait
    // pins height.
    val (width, height) = if (aspectRatio > 1) maxSize to (maxSize / aspectRatio).toInt()
    else (maxSize * aspectRatio).toInt() to maxSize
    return Bitmap.createScaledBitmap(this, width, height, true)
}
