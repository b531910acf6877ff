/*
 * Loads an image URL into a view with Glide, parsing it to a Uri and applying no transformation.
 */
package com.sytalia.ryze.chatkit

import android.content.Context
import android.net.Uri
import android.widget.ImageView
import com.bumptech.glide.Glide

class ImageLoader(val context: Context) : com.stfalcon.chatkit.commons.ImageLoader {
    override fun loadImage(imageView: ImageView?, url: String?) {
        with(Glide.with(context)) {
            load(Uri.parse(url)).into(imageView)
        }
    }
}
