/*
 * Shows one remote image full screen with a toolbar and controls that hide and reappear on tap,
 * and can save the image with the system DownloadManager. The URL comes from the launching intent.
 * Glide decodes it to a bitmap and hands it to a SubsamplingScaleImageView, which fades in once
 * loaded. Visibility is driven by one Handler: hide() and show() each cancel the other's pending
 * runnable before posting their own, so the last tap wins. The mVisible flag decides which of the
 * two a tap calls.
 */
package com.sytalia.ryze.viewer

import android.app.DownloadManager
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.NotificationCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ProgressBar
import android.widget.RelativeLayout

import com.sytalia.ryze.R
import com.bumptech.glide.Glide
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView

/**
 * Full-screen image viewer that shows and hides the system UI (i.e.
 * status bar and navigation/system bar) with user interaction.
 */
class ImageViewerActivity : AppCompatActivity() {
    /**
     * Set once in onCreate and read again by startDownload, so the download fetches the same URL
     * that was displayed.
     */
    private lateinit var imageUrl: String

    /**
     * Becomes false only when the fade-out animation ends, so a tap during a running fade-out
     * still sees true and calls hide() again.
     */
    private var mVisible: Boolean = false

    /**
     * Delay between UI widget updates and a change of the status and navigation bar.
     */
    private val UI_ANIMATION_DELAY: Long = 300
    /**
     * Created on first use, which is on the main thread, so every posted runnable runs on the UI
     * thread.
     */
    private val hideHandler by lazy { Handler() }
    private val hideRunnable by lazy { Runnable { hide() } }

    /**
     * Posted by hide() 300 ms after the controls start fading and cancelled by show(), so the bars
     * only disappear if no show() came in between.
     */
    private val hidePart2Runnable by lazy {
        Runnable {
            // Delayed removal of status and navigation bar
            // With IMMERSIVE_STICKY, a swipe from the edge shows the bars briefly and they hide
            // again by themselves, without resetting these flags.
            findViewById<SubsamplingScaleImageView>(R.id.fullscreenContent).systemUiVisibility =
                    View.SYSTEM_UI_FLAG_LOW_PROFILE or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        }
    }
    /**
     * Posted by show() after UI_ANIMATION_DELAY and cancelled by hide(), so the toolbar and
     * controls reappear after the system bars come back.
     */
    private val showRunnable by lazy {
        Runnable {
            // Delayed display of UI elements
            supportActionBar?.show()
            findViewById<RelativeLayout>(R.id.fullscreenContentControls).visibility = View.VISIBLE
            var animation:Animation = AnimationUtils.loadAnimation(baseContext, R.anim.fadein)
            findViewById<RelativeLayout>(R.id.fullscreenContentControls).startAnimation(animation)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_viewer)

        mVisible = true

        // Set up the user interaction to manually show or hide the system UI.
        findViewById<SubsamplingScaleImageView>(R.id.fullscreenContent).setOnClickListener { toggle() }

        // The launching intent must carry the EXTRA_IMAGE_URL extra; it is read with no fallback.
        imageUrl = intent.extras.getString(EXTRA_IMAGE_URL)

        findViewById<SubsamplingScaleImageView>(R.id.fullscreenContent).setOnImageEventListener(
                object : SubsamplingScaleImageView.DefaultOnImageEventListener() {
                    // Fires after the view has decoded the bitmap passed in below, so the fade-in
                    // starts only once the image can be drawn.
                    override fun onImageLoaded() {
                        super.onImageLoaded()
                        val animation = AnimationUtils.loadAnimation(baseContext, R.anim.fadein)
                        findViewById<SubsamplingScaleImageView>(R.id.fullscreenContent).startAnimation(animation);
                    }
                }
        )
        // Binding Glide to this activity ties the request to its lifecycle.
        Glide.with(this)
                .load(imageUrl)
                .asBitmap()
                .into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(bitmap: Bitmap?, glideAnimation: GlideAnimation<in Bitmap>?) {
                        // The spinner stays until the bitmap arrives; if the load fails, this
                        // callback is not reached and the spinner stays.
                        findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                        findViewById<SubsamplingScaleImageView>(R.id.fullscreenContent).setImage(ImageSource.bitmap(bitmap))
                    }
                })


        setTitle(R.string.title_activity_image_view)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        // Trigger the initial hide() shortly after the activity has been
        // created.
        delayHide(100)
    }

    override  fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_image_viewer, menu)


        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item != null) {
            when (item.itemId) {
                R.id.action_download -> {
                    startDownload()
                    return true
                }
                // This branch does not return, so control falls to the super call below and
                // finish() has already been requested.
                android.R.id.home -> finish()
                else -> return super.onOptionsItemSelected(item)
            }
        }
        return super.onOptionsItemSelected(item)
    }


    private fun toggle() {
        if (mVisible) {
            hide()
        } else {
            show()
        }
    }

    private fun show() {
        // Show the system bar
        findViewById<SubsamplingScaleImageView>(R.id.fullscreenContent).systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        mVisible = true

        // Schedule a runnable to display the UI elements after a delay
        hideHandler.removeCallbacks(hidePart2Runnable)
        hideHandler.postDelayed(showRunnable, UI_ANIMATION_DELAY)
    }



    fun hide() {
        // Hide UI first
        hideHandler.removeCallbacks(showRunnable)
        // The bars go 300 ms after the controls start fading, so both do not vanish at once.
        hideHandler.postDelayed(hidePart2Runnable, UI_ANIMATION_DELAY)
        val animation: Animation = AnimationUtils.loadAnimation(baseContext, R.anim.fadeout)

        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {

            }

            // Toolbar, controls and state change only after the fade finishes, keeping mVisible
            // true while the fade runs.
            override fun onAnimationEnd(animation: Animation?) {
                supportActionBar?.hide()
                findViewById<RelativeLayout>(R.id.fullscreenContentControls).visibility = View.GONE
                mVisible = false
            }

            override fun onAnimationRepeat(animation: Animation?) {

            }
        })
        findViewById<RelativeLayout>(R.id.fullscreenContentControls).startAnimation(animation)
    }

    /**
     * Schedules a call to hide() in delay milliseconds, canceling any
     * previously scheduled calls.
     */
    private fun delayHide(delayMillis: Long) {
        // Removing before posting keeps at most one pending hide, so repeated calls restart the
        // delay rather than stacking.
        hideHandler.removeCallbacks(hideRunnable)
        hideHandler.postDelayed(hideRunnable, delayMillis)
    }

    companion object {
        /**
         * Intent extra key whose value must be the image URL.
         */
        val EXTRA_IMAGE_URL = "imageUrl"
    }

    private fun startDownload() {
        // Create request for android download manager
        val downloadManager: DownloadManager = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val uri: Uri = Uri.parse(imageUrl)
        // The returned id identifies this download when the completion broadcast is handled.
        val downloadId: Long = downloadManager.enqueue(DownloadManager.Request(uri))

        // Reacts only to the completion of this call's downloadId, and looks up its file and MIME
        // type.
        val onComplete = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                if (intent?.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L) != downloadId) return
                val intent = Intent(Intent.ACTION_VIEW)
                intent.setDataAndType(downloadManager.getUriForDownloadedFile(downloadId), downloadManager.getMimeTypeForDownloadedFile(downloadId))
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                // FLAG_ONE_SHOT lets the notification open the downloaded file only once.
                val pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT)

                // Show notification to user of download complete
                val builder = NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.ic_notification_ryze)
                        .setContentTitle(context?.getResources()?.getString(R.string.photo_download_completed))
                        .setAutoCancel(true)
                        .setContentIntent(pIntent)
                val notificationManager: NotificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                // The notification id is fixed, so each new completion replaces the previous
                // notification instead of adding another.
                notificationManager.notify(513, builder.build())
                unregisterReceiver(this)
            }
        }

        // Register receiver to trigger when the file is downloaded
        registerReceiver(onComplete,
                IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
    }
}
