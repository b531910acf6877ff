/*
 * Renders a thread row whose message may hold a link, with a rich preview of the first URL found
 * in the message text. On each bind it cancels any preview load still running, finds URLs in the
 * text and, if there is one, asks the injected loader for that page's Open Graph data on the io
 * scheduler and fills the views on the main thread. When there is no URL, the loader fails, or the
 * page has no image, the row shows a tinted placeholder icon with the raw message text as its
 * title. The view lookups above call findViewById on every access.
 */
package com.sytalia.ryze.thread.threads.holders

import android.support.v4.content.ContextCompat
import android.support.v4.graphics.drawable.DrawableCompat
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.sytalia.ryze.R
import com.sytalia.ryze.RyzeApplication
import com.sytalia.ryze.common.util.rxbus.RxBus
import com.sytalia.ryze.event.ViewThreadEvent
import com.sytalia.ryze.ogmeta.OpenGraphMetaLoader
import com.sytalia.ryze.thread.threads.ThreadViewMeta
import com.sytalia.ryze.util.getUrlList
import com.stfalcon.chatkit.commons.ImageLoader
import com.stfalcon.chatkit.utils.RoundedImageView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import timber.log.Timber
import javax.inject.Inject

// View lookups used by this holder's layout
private val View.loading: ProgressBar get() = findViewById(R.id.loading)
private val View.image: RoundedImageView get() = findViewById(R.id.image)
private val View.title: TextView get() = findViewById(R.id.title)
private val View.description: TextView get() = findViewById(R.id.description)

class LinkViewHolder(itemView: View) : BaseViewHolder(itemView) {

    @Inject lateinit var metaLoader: OpenGraphMetaLoader

    // The preview load of the last bind, cancelled when the row is bound again
    private var metaLoad: Disposable? = null

    // Delegates the shared bind to the base class, then the link preview and a click handler that
    // posts a view-thread event with the message key.
    override fun bind(data: ThreadViewMeta, imageLoader: ImageLoader) {
        super.bind(data, imageLoader)
        bindOgMeta(data, imageLoader)

        itemView.setOnClickListener {
            // With no message the key falls back to an empty string, so a click still posts an
            // event.
            RxBus.default.post(ViewThreadEvent("${data.meta.message?.key ?: ""}", "threads"))
        }
    }

    private fun bindOgMeta(data: ThreadViewMeta, imageLoader: ImageLoader) {
        // Disposing first keeps a slow load from an earlier bind from writing into this row after
        // it has been reused for another message; this runs even when the early return below is
        // taken.
        metaLoad?.dispose()
        // With no message text the method returns here and leaves the views as the previous bind
        // set them.
        val text = data.meta.message?.text ?: return
        val urlList = getUrlList(text)

        if (urlList.isNotEmpty()) {
            // Only the first URL is previewed: a message with two links loads metadata for the
            // first one alone.
            metaLoad = metaLoader.load(urlList[0])
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe {
                        // Shows the spinner and hides the old preview while the load is pending;
                        // the image is INVISIBLE rather than GONE, so it keeps its space.
                        itemView.loading.visibility = View.VISIBLE
                        itemView.image.visibility = View.INVISIBLE
                        itemView.title.visibility = View.GONE
                        itemView.description.visibility = View.GONE
                    }
                    .subscribe({
                        // A non-empty image selects the full preview; an empty title then falls
                        // back to the whole message text, and an empty description hides that
                        // line.
                        if (it.image.isNotEmpty()) {
                            itemView.loading.visibility = View.INVISIBLE
                            itemView.image.visibility = View.VISIBLE
                            itemView.image.scaleType = ImageView.ScaleType.CENTER_CROP
                            imageLoader.loadImage(itemView.image, it.image)

                            itemView.title.visibility = View.VISIBLE
                            if (it.title.isNotEmpty()) {
                                itemView.title.text = it.title
                            } else {
                                itemView.title.text = text
                            }

                            if (it.description.isNotEmpty()) {
                                itemView.description.visibility = View.VISIBLE
                                itemView.description.text = it.description
                            } else {
                                itemView.description.visibility = View.GONE
                            }
                        } else {
                            // A page without an image gets the same placeholder layout as a failed
                            // load or a message with no URL.
                            itemView.loading.visibility = View.INVISIBLE
                            itemView.image.visibility = View.VISIBLE
                            itemView.image.scaleType = ImageView.ScaleType.CENTER_INSIDE
                            itemView.image.setImageResource(R.drawable.ic_image_black_24dp)
                            DrawableCompat.setTint(itemView.image.drawable, ContextCompat.getColor(itemView.context, R.color.blueGrey))

                            itemView.title.visibility = View.VISIBLE
                            itemView.title.text = text

                            itemView.description.visibility = View.GONE
                        }
                    }, {
                        // The error is logged and the row falls back to the placeholder rather
                        // than staying on the spinner.
                        Timber.e(it, "Load open graph meta failed")
                        itemView.loading.visibility = View.INVISIBLE
                        itemView.image.visibility = View.VISIBLE
                        itemView.image.scaleType = ImageView.ScaleType.CENTER_INSIDE
                        itemView.image.setImageResource(R.drawable.ic_image_black_24dp)
                        DrawableCompat.setTint(itemView.image.drawable, ContextCompat.getColor(itemView.context, R.color.blueGrey))

                        itemView.title.visibility = View.VISIBLE
                        itemView.title.text = text

                        itemView.description.visibility = View.GONE
                    })
        } else {
            itemView.loading.visibility = View.INVISIBLE
            itemView.image.visibility = View.VISIBLE
            itemView.image.scaleType = ImageView.ScaleType.CENTER_INSIDE
            itemView.image.setImageResource(R.drawable.ic_image_black_24dp)
            DrawableCompat.setTint(itemView.image.drawable, ContextCompat.getColor(itemView.context, R.color.blueGrey))

            itemView.title.visibility = View.VISIBLE
            itemView.title.text = text

            itemView.description.visibility = View.GONE
        }
    }

    init {
        // Injection must run before any bind, since the lateinit metaLoader would otherwise throw
        // on first access.
        RyzeApplication.appComponent.inject(this)
        itemView.image.setCorners(R.dimen.spacing_none, R.dimen.spacing_medium, R.dimen.spacing_medium, R.dimen.spacing_none)
    }
}
