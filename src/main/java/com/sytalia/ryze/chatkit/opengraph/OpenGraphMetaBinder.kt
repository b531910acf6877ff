/*
 * Binds a chat message view and, when its text holds a URL, shows a link preview card for the
 * first URL only. metaLoader fetches that URL's Open Graph data on an io thread, and the result is
 * applied to the view on the main thread. The bubble background switches between the plain and the
 * with-meta drawable as the load starts, succeeds or fails. The subscription is kept in
 * metaLoading, so each bind disposes the previous load before starting a new one. Tapping a card
 * that has metadata posts a ViewUrlEvent on RxBus.
 */
package com.sytalia.ryze.chatkit.opengraph

import android.content.Context
import android.net.Uri
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewCompat
import android.view.View
import android.view.ViewStub
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.sytalia.ryze.R
import com.sytalia.ryze.RyzeApplication
import com.sytalia.ryze.chatkit.ChatMessage
import com.sytalia.ryze.chatkit.ViewBinder
import com.sytalia.ryze.common.util.rxbus.RxBus
import com.sytalia.ryze.event.ViewUrlEvent
import com.sytalia.ryze.ogmeta.OpenGraphMeta
import com.sytalia.ryze.ogmeta.OpenGraphMetaLoader
import com.sytalia.ryze.util.getUrlList
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.GlideDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.android.flexbox.FlexboxLayout
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import timber.log.Timber
import javax.inject.Inject

/**
 * The three Int parameters are drawable resource ids, passed to ContextCompat.getDrawable: the
 * plain bubble, the bubble with a preview, and the preview card itself.
 */
class OpenGraphMetaBinder(val context: Context,
                          private val messageBackground:Int,
                          private val messageBackgroundWithMeta : Int,
                          private val metaBackground:Int) : ViewBinder {

    /**
     * Filled by the inject call in init, so it is set before bind can use it.
     */
    @Inject lateinit var metaLoader: OpenGraphMetaLoader

    // The preview load of the message this view shows now; a rebind cancels it.
    private var metaLoading: Disposable? = null

    init {
        RyzeApplication.appComponent.inject(this)
    }

    override fun bind(view: View, message: ChatMessage): Unit {
        // Cancels any unfinished load, so a late result for an earlier message cannot write its
        // preview into this view.
        metaLoading?.dispose()
        val text = message.message.text
        // Resets the bubble to plain first, because the view may still carry the with-meta
        // background from an earlier message.
        ViewCompat.setBackground(view.findViewById<FlexboxLayout>(R.id.bubble), ContextCompat.getDrawable(context , messageBackground))
        // Null text is treated as an empty string, which gives an empty list and hides the card.
        val urlList = getUrlList(text ?: "")
        if (urlList.isNotEmpty()) {
            // A ViewStub is replaced in the hierarchy once it inflates, so on later binds this
            // lookup finds nothing and the safe call skips it.
            view.findViewById<ViewStub>(R.id.messageMetaStub)?.inflate()
            // Clears the earlier message's click handler, so a tap during loading, or when there
            // is no metadata, does not open an old URL.
            view.findViewById<RelativeLayout>(R.id.metaContainer)?.setOnClickListener(null)
            val url = urlList[0]
            metaLoading = metaLoader.load(url)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe {
                        // Puts the card into its loading state before any result arrives: spinner
                        // shown, cover, title and description hidden, card visible.
                        ViewCompat.setBackground(view.findViewById<FlexboxLayout>(R.id.bubble), ContextCompat.getDrawable(context,messageBackgroundWithMeta))
                        ViewCompat.setBackground(view.findViewById<RelativeLayout>(R.id.metaContainer), ContextCompat.getDrawable(context,metaBackground))
                        view.findViewById<RelativeLayout>(R.id.metaContainer)?.findViewById<ProgressBar>(R.id.loading)?.visibility = View.VISIBLE
                        // INVISIBLE rather than GONE keeps the cover's space in the layout while
                        // the spinner shows.
                        view.findViewById<RelativeLayout>(R.id.metaContainer)?.findViewById<ImageView>(R.id.cover)?.visibility = View.INVISIBLE
                        view.findViewById<RelativeLayout>(R.id.metaContainer)?.findViewById<TextView>(R.id.title)?.visibility = View.GONE
                        view.findViewById<RelativeLayout>(R.id.metaContainer)?.findViewById<TextView>(R.id.description)?.visibility = View.GONE
                        view.findViewById<RelativeLayout>(R.id.metaContainer)?.visibility = View.VISIBLE
                    }
                    .subscribe ({
                        metaInfo ->
                        //이미지, 타이틀, 디스크립션이 모두 없으면 메타 배경과 클릭을 적용하지 않는다.
                        if (hasOgMeta(metaInfo)) {
                            ViewCompat.setBackground(view.findViewById<FlexboxLayout>(R.id.bubble), ContextCompat.getDrawable(context,messageBackgroundWithMeta))
                            // 메타 정보 클릭 시
                            view.findViewById<RelativeLayout>(R.id.metaContainer)?.setOnClickListener {
                                // Captures this bind's url, so the event always carries the first
                                // URL of this message.
                                RxBus.default.post(ViewUrlEvent(url))
                            }
                        } else {
                            // No image, title or description, so the bubble goes back to plain and
                            // the card gets no click handler.
                            ViewCompat.setBackground(view.findViewById<FlexboxLayout>(R.id.bubble), ContextCompat.getDrawable(context,messageBackground))
                        }
                        // 이미지가 있을 때만 Bind
                        if(metaInfo.image.isNotBlank()) {
                            // Both listener callbacks return false, so Glide still does its
                            // default handling of the result. Each callback only switches the
                            // cover and spinner visibility.
                            Glide.with(context)
                                    .load(Uri.parse(metaInfo.image))
                                    .listener(object : RequestListener<Uri, GlideDrawable> {
                                        override fun onException(e: Exception?, model: Uri?, target: Target<GlideDrawable>?, isFirstResource: Boolean): Boolean {
                                            // A failed image load hides the cover and the spinner,
                                            // leaving only any title and description.
                                            view.findViewById<RelativeLayout>(R.id.metaContainer)?.findViewById<ImageView>(R.id.cover)?.visibility = View.GONE
                                            view.findViewById<RelativeLayout>(R.id.metaContainer)?.findViewById<ProgressBar>(R.id.loading)?.visibility = View.GONE
                                            return false
                                        }

                                        override fun onResourceReady(resource: GlideDrawable?, model: Uri?, target: Target<GlideDrawable>?, isFromMemoryCache: Boolean, isFirstResource: Boolean): Boolean {
                                            view.findViewById<RelativeLayout>(R.id.metaContainer)?.findViewById<ImageView>(R.id.cover)?.visibility = View.VISIBLE
                                            view.findViewById<RelativeLayout>(R.id.metaContainer)?.findViewById<ProgressBar>(R.id.loading)?.visibility = View.GONE
                                            return false
                                        }
                                    })
                                    .centerCrop()
                                    .into(view.findViewById<ImageView>(R.id.cover))
                        } else {
                            // With no image URL there is nothing to wait for, so the cover and
                            // spinner are hidden at once.
                            view.findViewById<RelativeLayout>(R.id.metaContainer)?.findViewById<ImageView>(R.id.cover)?.visibility = View.GONE
                            view.findViewById<RelativeLayout>(R.id.metaContainer)?.findViewById<ProgressBar>(R.id.loading)?.visibility = View.GONE
                        }
                        // A blank title leaves the TextView GONE, as the loading step set it;
                        // description follows the same rule.
                        if(metaInfo.title.isNotBlank()){
                            view.findViewById<RelativeLayout>(R.id.metaContainer)?.findViewById<TextView>(R.id.title)?.text = metaInfo.title
                            view.findViewById<RelativeLayout>(R.id.metaContainer)?.findViewById<TextView>(R.id.title)?.visibility = View.VISIBLE
                        }
                        if(metaInfo.description.isNotBlank()){
                            view.findViewById<RelativeLayout>(R.id.metaContainer)?.findViewById<TextView>(R.id.description)?.text = metaInfo.description
                            view.findViewById<RelativeLayout>(R.id.metaContainer)?.findViewById<TextView>(R.id.description)?.visibility = View.VISIBLE
                        }

                    }, { e ->
                        Timber.d(e, "Fetch og_meta from %s failed.", url)
                        // On a failed fetch the whole card is hidden and the bubble returns to
                        // plain.
                        view.findViewById<RelativeLayout>(R.id.metaContainer)?.visibility = View.GONE
                        ViewCompat.setBackground(view.findViewById<FlexboxLayout>(R.id.bubble), ContextCompat.getDrawable(context,messageBackground))
                    })
        } else {
            // A message with no URL never shows a card.
            view.findViewById<RelativeLayout>(R.id.metaContainer)?.visibility = View.GONE
        }
    }

    /**
     * True when at least one of image, title or description is non-blank. With image "" and title
     * "Hi", the result is true; with all three blank or whitespace, it is false.
     */
    private fun hasOgMeta(meta:OpenGraphMeta):Boolean {
        return !(meta.image.isBlank() && meta.title.isBlank() && meta.description.isBlank())

    }

}
