/*
 * Robolectric test of ImageViewerActivity against a local HttpServer serving a generated 30 by 20
 * PNG. DownloadManagerWithoutMediaType takes DownloadManager's place through Config, and NATIVE
 * graphics lets the image decode. The single test follows one path: the image loads and the
 * progress bar hides, the controls hide after start and a tap brings them back, and the download
 * menu files one request. Completion broadcasts are then matched against that request's id before
 * notification 513 is posted and the receiver is removed.
 */
package com.sytalia.ryze.viewer

import android.app.DownloadManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.sytalia.ryze.R
import com.sytalia.ryze.app
import com.sytalia.ryze.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDownloadManager
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.time.Duration

/** Robolectric's download cursor has no media type column; the type is the server's business. */
@Implements(DownloadManager::class)
class DownloadManagerWithoutMediaType : ShadowDownloadManager() {
    /**
     * Returns null for every download id.
     */
    @Implementation
    protected fun getMimeTypeForDownloadedFile(id: Long): String? = null
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [DownloadManagerWithoutMediaType::class])
class ImageViewerTest {

    @Test
    fun showsImageTogglesControlsAndNotifiesFinishedDownload() {
        val png = ByteArrayOutputStream()
        Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png)
        // Port 0 lets the system choose a free port, which is read back when building the URL.
        val server = HttpServer.create(InetSocketAddress("localhost", 0), 0)
        server.createContext("/photo.png") { exchange ->
            exchange.sendResponseHeaders(200, png.size().toLong())
            exchange.responseBody.use { it.write(png.toByteArray()) }
        }
        server.start()
        val url = "http://localhost:${server.address.port}/photo.png"
        val intent = Intent(app, ImageViewerActivity::class.java).putExtra(ImageViewerActivity.EXTRA_IMAGE_URL, url)
        // visible() attaches the window, so the view can take clicks and the action bar can show
        // or hide.
        val controller = Robolectric.buildActivity(ImageViewerActivity::class.java, intent).setup().visible()
        val activity = controller.get()
        val image = activity.findViewById<SubsamplingScaleImageView>(R.id.fullscreenContent)
        waitUntil { image.hasImage() }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.progressBar).visibility)

        // The controls hide on their own shortly after start; a tap brings them back.
        val controls = activity.findViewById<View>(R.id.fullscreenContentControls)
        // Moving the main looper's clock forward two seconds runs the delayed hide.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(View.GONE, controls.visibility)
        assertFalse(activity.supportActionBar!!.isShowing)
        image.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(View.VISIBLE, controls.visibility)
        assertTrue(activity.supportActionBar!!.isShowing)

        shadowOf(activity).clickMenuItem(R.id.action_download)
        val downloads = shadowOf(app.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
        // One menu click files exactly one request, for the image URL.
        assertEquals(1, downloads.requestCount)
        assertEquals(url, shadowOf(downloads.getRequest(0)).uri.toString())

        // Another download finishing first is not this one.
        val id = shadowOf(downloads.getRequest(0)).id
        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        // id + 1 names a different download, so notification 513 must stay absent.
        app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id + 1))
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(notifications.getNotification(513))

        app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
        shadowOf(Looper.getMainLooper()).idle()
        val notification = notifications.getNotification(513)
        assertEquals(app.getString(R.string.photo_download_completed), shadowOf(notification).contentTitle.toString())
        // The notification's content intent is an ACTION_VIEW intent.
        assertEquals(Intent.ACTION_VIEW, shadowOf(notification.contentIntent).savedIntent.action)
        // Its receiver is gone once the download is done.
        assertTrue(shadowOf(app).registeredReceivers.none { it.intentFilter.hasAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE) })
        controller.destroy()
        // Stops the server with no delay for open exchanges.
        server.stop(0)
    }
}
