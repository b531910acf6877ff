/*
 * Adapts Glide to chatkit's ImageLoader so that images load into a view blurred by the given
 * radius.
 */
package com.sytalia.ryze.chat.chatrooms.holders

import android.content.Context
import android.net.Uri
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.stfalcon.chatkit.commons.ImageLoader
import jp.wasabeef.glide.transformations.BlurTransformation

class BlurImageLoader(private val context: Context, private val radius: Int) : ImageLoader {

    override fun loadImage(imageView: ImageView?, url: String?) {
        // The URL is parsed to a Uri and decoded as a bitmap before the blur is applied.
        with(Glide.with(context)) {
            load(Uri.parse(url))
                    .asBitmap()
                    .transform(BlurTransformation(context, radius))
                    .into(imageView)
        }
    }
}
