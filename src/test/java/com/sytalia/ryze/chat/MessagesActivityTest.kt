/*
 * Drives MessagesActivity for the tokyo room with Alice signed in and the first-launch screens
 * skipped. Messages and users are written straight into the seeded in-memory database, and what
 * the app writes back is read from it. Rows are checked by creating and binding view holders
 * through the list's own adapter, so the checks do not depend on what the RecyclerView has laid
 * out; texts() reduces each row to its text, and date header rows read as a yyyy/MM/dd string.
 * Dialogs are read through ShadowDialog and started screens through the activity's shadow. Link
 * previews and translations come from local servers. Every activity opened is kept and destroyed
 * after the test.
 */
package com.sytalia.ryze.chat

import android.Manifest.permission.CAMERA
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.app.DownloadManager
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ServerValue
import com.google.firebase.functions.TranslationServer
import com.stfalcon.chatkit.messages.MessageInput
import com.sytalia.ryze.R
import com.sytalia.ryze.app
import com.sytalia.ryze.chatkit.holders.IncomingImageMessageViewHolder
import com.sytalia.ryze.chatkit.holders.IncomingTextMessageViewHolder
import com.sytalia.ryze.chatkit.holders.OutcomingImageMessageViewHolder
import com.sytalia.ryze.chatkit.holders.OutcomingTextMessageViewHolder
import com.sytalia.ryze.data.User
import com.sytalia.ryze.profile.ProfileActivity
import com.sytalia.ryze.seedDatabase
import com.sytalia.ryze.servingPages
import com.sytalia.ryze.settings.SettingsActivity
import com.sytalia.ryze.signIn
import com.sytalia.ryze.skipFirstLaunchScreens
import com.sytalia.ryze.thread.ThreadActivity
import com.sytalia.ryze.thread.threads.ThreadsActivity
import com.sytalia.ryze.viewer.ImageViewerActivity
import com.sytalia.ryze.waitUntil
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.GregorianCalendar
import java.util.concurrent.CountDownLatch

@RunWith(RobolectricTestRunner::class)
class MessagesActivityTest {
    /**
     * A getter, so each use asks getInstance() again rather than holding a reference from before
     * setUp seeds the data.
     */
    private val db get() = FirebaseDatabase.getInstance().reference
    private val messages get() = db.child("chatrooms/tokyo/messages")
    /**
     * Every controller that open() builds, so tearDown can destroy each activity.
     */
    private val controllers = mutableListOf<ActivityController<MessagesActivity>>()
    /**
     * Fixed when the test instance is made, so times given relative to it stay consistent within a
     * test.
     */
    private val now = System.currentTimeMillis()
    /**
     * The header text expected above messages sent today, in the same pattern the date rows show.
     */
    private val today = SimpleDateFormat("yyyy/MM/dd").format(Date())
    private lateinit var me: User

    @Before
    fun setUp() {
        seedDatabase()
        skipFirstLaunchScreens()
        waitUntil { true } // the sign-out reaches the app's UserManager
        me = signIn(name = "Alice")
        // Bob was in Tokyo a minute ago, Carol two days ago.
        user("bob", "Bob", 35.69, 139.70, now - 60000)
        // Carol's location is two days old while Bob's is a minute old; the location indicator and
        // the "in Tokyo" menu title depend on that gap.
        user("carol", "Carol", 35.69, 139.70, now - 2 * 86400000L)
    }

    @After
    fun tearDown() = controllers.forEach { it.destroy() }

    /**
     * Stores a user with a name and a location stamped with updatedAt.
     */
    private fun user(id: String, name: String, lat: Double, lng: Double, at: Long) = db.child("users/$id")
            .setValue(mapOf("name" to name, "location" to mapOf("lat" to lat, "lng" to lng, "updatedAt" to at)))

    /**
     * time is Any so that ServerValue.TIMESTAMP can be passed; the default puts the message an
     * hour before now. speakerName repeats the speaker id, and imageUrl is added only when an
     * image is given.
     */
    private fun put(id: String, speaker: String, text: String, time: Any = now - 3600000, image: String? = null) =
            messages.child(id).setValue(mapOf("sendTime" to time, "speakerId" to speaker, "speakerName" to speaker, "text" to text)
                    + (if (image == null) emptyMap() else mapOf("imageUrl" to image)))

    /**
     * Reads through get() and takes its result without waiting, so the task has to be complete
     * when it returns; the value is null when nothing is stored at path.
     */
    private fun value(path: String) = db.child(path).get().result!!.value

    /**
     * With rows at -1 it returns at once; otherwise it waits until the adapter holds exactly that
     * many items, messages and date headers together.
     */
    private fun open(room: String = "tokyo", rows: Int = -1): MessagesActivity {
        val intent = Intent(app, MessagesActivity::class.java).putExtra("extra_chatroom_id", room)
        val activity = Robolectric.buildActivity(MessagesActivity::class.java, intent).also { controllers += it }.setup().get()
        if (rows >= 0) waitUntil { activity.list.adapter?.itemCount == rows }
        return activity
    }

    private val MessagesActivity.list get() = findViewById<RecyclerView>(R.id.messagesList)

    /** Every row freshly bound by the app's own holders, newest first. */
    private fun MessagesActivity.rows() = (0 until list.adapter!!.itemCount).map { bind(it) }

    /**
     * Builds a fresh holder of the position's view type and binds it, apart from the list; its
     * views still run the listeners that binding set.
     */
    private fun MessagesActivity.bind(position: Int): RecyclerView.ViewHolder = list.adapter!!.let { adapter ->
        adapter.createViewHolder(list, adapter.getItemViewType(position)).also { adapter.bindViewHolder(it, position) }
    }

    /**
     * Date rows are TextViews themselves and give their own text; message rows give their
     * messageText, and image rows, which have none, give null.
     */
    private fun MessagesActivity.texts() = rows().map { (it.itemView as? TextView ?: it.itemView.findViewById<TextView?>(R.id.messageText))?.text?.toString() }

    /**
     * The text has to be shown; otherwise indexOf gives -1 and binding that position fails.
     */
    private fun MessagesActivity.row(text: String) = bind(texts().indexOf(text)).itemView

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * In these tests child 0 opens the thread of a message and child 1 likes it.
     */
    private fun View.action(index: Int) = findViewById<ViewGroup>(R.id.actionButtonContainer).getChildAt(index)

    /**
     * Reads the tint of the icon's drawable by walking its constant state's class and superclasses
     * for an mTint field. The result is that ColorStateList's default color, or null if no class
     * has the field or the tint is unset.
     */
    private fun tint(button: View): Int? {
        val state = button.findViewById<ImageView>(R.id.icon).drawable.constantState!!
        var type: Class<*>? = state.javaClass
        while (type != null) {
            type.declaredFields.firstOrNull { it.name == "mTint" }?.let { it.isAccessible = true; return (it.get(state) as ColorStateList?)?.defaultColor }
            type = type.superclass
        }
        return null
    }

    private fun color(id: Int) = ContextCompat.getColor(app, id)

    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    private fun AlertDialog.items() = (0 until listView.adapter.count).map { listView.adapter.getItem(it).toString() }

    /**
     * An empty string when the dialog has no title view or no title text.
     */
    private fun AlertDialog.title() = findViewById<TextView>(android.support.v7.appcompat.R.id.alertTitle)?.text?.toString() ?: ""

    /**
     * choice -1 only opens the menu. Otherwise the item at choice is clicked, and the looper is
     * run so the item's work is done before returning.
     */
    private fun longPress(activity: MessagesActivity, text: String, choice: Int = -1): AlertDialog {
        activity.row(text).performLongClick()
        val dialog = dialog()
        if (choice >= 0) dialog.listView.performItemClick(null, choice, choice.toLong())
        waitUntil { true }
        return dialog
    }

    /**
     * nextStartedActivity removes the intent it returns, so successive calls see successive
     * starts.
     */
    private fun started(activity: Activity) = shadowOf(activity).nextStartedActivity

    @Test
    fun openingARoomJoinsItAndShowsTheLastTenMessagesThenLiveChanges() {
        // Ten o'clock on 1 January 2020 in local time; messages 6 to 12 are moved one day later.
        val day1 = GregorianCalendar(2020, 0, 1, 10, 0).timeInMillis
        // Messages m01 to m12 are a minute apart, and only m12 is spoken by Alice.
        for (i in 1..12) put("m%02d".format(i), if (i == 12) me.key else "bob", "t$i", day1 + (if (i > 5) 86400000L else 0) + i * 60000)
        // Only the newest ten, t3 to t12, load, so the list holds 12 items. Newest first, they are
        // t12 to t6, the 2020/01/02 header, t5 to t3, and the 2020/01/01 header.
        val activity = open(rows = 12)

        // Joining writes Alice into the room's members as false, the same value the mute test
        // finds after unmuting.
        assertEquals(false, value("chatrooms/tokyo/members/${me.key}"))
        assertEquals("Tokyo", activity.findViewById<TextView>(R.id.toolbarTitle).text.toString())
        assertEquals(listOf("t12", "t11", "t10", "t9", "t8", "t7", "t6", "2020/01/02", "t5", "t4", "t3", "2020/01/01"), activity.texts())
        val rows = activity.rows()
        assertTrue(rows[0] is OutcomingTextMessageViewHolder)
        assertTrue(rows[1] is IncomingTextMessageViewHolder)
        assertEquals("Bob", rows[1].itemView.text(R.id.name))
        assertEquals(View.VISIBLE, rows[1].itemView.findViewById<View>(R.id.messageUserAvatar).visibility)

        // A message stamped by the server lands today and brings a today header. The edit and the
        // removal show in place, so the top four become t13, today, edited, t10.
        put("m13", "bob", "t13", ServerValue.TIMESTAMP)
        messages.child("m12/text").setValue("edited")
        messages.child("m11").removeValue()
        waitUntil { activity.texts().take(4) == listOf("t13", today, "edited", "t10") }
    }

    @Test
    fun aRoomThatDoesNotExistShowsTheJoinErrorAndCloses() {
        val activity = open("atlantis")
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        // The join error is a framework android.app.AlertDialog, not the support one the menus
        // use.
        val error = ShadowDialog.getLatestDialog() as android.app.AlertDialog
        assertEquals(app.getString(R.string.unable_to_join_chatroom), shadowOf(error).message.toString())
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { activity.isFinishing }
    }

    @Test
    fun anEmptyRoomShowsItsListAndInputAndSentTextComesBackIntoTheListButBlankTextIsNot() {
        val activity = open(rows = 0)
        waitUntil { activity.findViewById<View>(R.id.content).visibility == View.VISIBLE }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.progressBar).visibility)
        // A blank submission is dropped; the single stored message checked below shows it never
        // reached the database.
        activity.onSubmit("   ")
        // Children of MessageInput as used here: 0 attaches a photo, 1 is the text field and 2
        // sends.
        val input = activity.findViewById<MessageInput>(R.id.input)
        (input.getChildAt(1) as EditText).setText("  hello  ")
        input.getChildAt(2).performClick()
        waitUntil { activity.texts() == listOf("hello", today) }
        assertTrue(activity.rows()[0] is OutcomingTextMessageViewHolder)
        val sent = (value("chatrooms/tokyo/messages") as Map<*, *>).values.single() as Map<*, *>
        // The text is stored trimmed of the spaces around it.
        assertEquals(listOf(me.key, "Alice", "hello"), listOf(sent["speakerId"], sent["speakerName"], sent["text"]))
    }

    @Test
    fun theLoadingIndicatorShowsAtOnceOnOpeningWhileTheJoinIsStillRunning() {
        // Background work waits until the gate opens, so only what runs on the main thread is done.
        val gate = CountDownLatch(1)
        // Each io task is started on a new thread that blocks on the latch, so at this point only
        // work done on the main thread during setup has run.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.from { task -> Thread { gate.await(); task.run() }.start() } }
        try {
            val activity = open()
            assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.progressBar).visibility)
            assertEquals(View.GONE, activity.findViewById<View>(R.id.content).visibility)
        } finally {
            // Resets the handler, then opens the gate so the blocked threads finish instead of
            // waiting for ever.
            RxJavaPlugins.setIoSchedulerHandler(null)
            gate.countDown()
        }
    }

    @Test
    fun aPhotoFromTheAlbumOrTheCameraIsResizedUploadedAndShownAsAnImage() {
        val activity = open(rows = 0)
        val png = File(app.cacheDir, "photo.png")
        // A 1600 by 800 picture, which both the album and the camera paths send.
        png.outputStream().use { Bitmap.createBitmap(1600, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val attach = activity.findViewById<MessageInput>(R.id.input).getChildAt(0)

        attach.performClick()
        assertEquals(app.resources.getStringArray(R.array.photo_options).toList(), dialog().items())
        // Item 1 picks from the album; it needs only storage permission, requested with code 2.
        dialog().listView.performItemClick(null, 1, 1)
        val request = shadowOf(activity).nextStartedActivityForResult // the permission request, for storage only
        assertEquals(listOf(2, WRITE_EXTERNAL_STORAGE), listOf(request.requestCode) +
                request.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")!!)
        activity.onRequestPermissionsResult(2, arrayOf(WRITE_EXTERNAL_STORAGE), intArrayOf(-1))
        assertNull(shadowOf(activity).nextStartedActivityForResult)
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE)
        activity.onRequestPermissionsResult(2, arrayOf(WRITE_EXTERNAL_STORAGE), intArrayOf(0))
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(listOf(Intent.ACTION_GET_CONTENT, "image/*", 4), listOf(pick.intent.action, pick.intent.type, pick.requestCode))
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(png)))
        // Two items once sent: the photo and the today header. The upload can take longer than the
        // default ten seconds.
        waitUntil(20000) { activity.list.adapter!!.itemCount == 2 }

        activity.presenter.processCapturedImage() // a camera result the presenter never asked for: ignored
        shadowOf(app).grantPermissions(CAMERA)
        attach.performClick()
        // Item 0 takes a photo. With CAMERA already granted it starts ACTION_IMAGE_CAPTURE with
        // request code 3 at once.
        dialog().listView.performItemClick(null, 0, 0)
        val camera = shadowOf(activity).nextStartedActivityForResult
        assertEquals(listOf(MediaStore.ACTION_IMAGE_CAPTURE, 3), listOf(camera.intent.action, camera.requestCode))
        val output = camera.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // Stands in for the camera app by writing the picture to the file named by EXTRA_OUTPUT in
        // the pictures folder.
        png.copyTo(File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.lastPathSegment!!), true)
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null)
        waitUntil(20000) { activity.list.adapter!!.itemCount == 3 }

        val rows = activity.rows()
        assertTrue(rows[0] is OutcomingImageMessageViewHolder && rows[1] is OutcomingImageMessageViewHolder)
        val sent = (value("chatrooms/tokyo/messages") as Map<*, *>).values.map { it as Map<*, *> }
        assertEquals(listOf("Photo", "Photo"), sent.map { it["text"] })
        for (message in sent) {
            val url = Uri.parse(message["imageUrl"] as String)
            // Uploads are stored under chatrooms/tokyo/images on a local HTTP server, each file
            // name ending in the sender's key.
            assertEquals(listOf("http", "localhost", "chatrooms", "tokyo", "images"), listOf(url.scheme, url.host) + url.pathSegments.dropLast(1))
            assertTrue(url.lastPathSegment!!.endsWith("-${me.key}"))
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            URL(url.toString()).openStream().use { BitmapFactory.decodeStream(it, null, bounds) }
            // The stored picture is scaled so its longer side is 1000 while the ratio stays 2:1;
            // 1600 by 800 gives 1000 by 500.
            assertEquals(listOf(1000, 500), listOf(bounds.outWidth, bounds.outHeight))
        }

        // The stored photo opens in the viewer, which downloads it from its HTTP URL.
        rows[0].itemView.performClick()
        val viewerIntent = started(activity)
        val viewer = Robolectric.buildActivity(ImageViewerActivity::class.java, viewerIntent).setup().get()
        waitUntil { viewer.findViewById<View>(R.id.progressBar).visibility == View.GONE }
        shadowOf(viewer).clickMenuItem(R.id.action_download)
        val downloads = shadowOf(app.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
        // Download goes through DownloadManager with the same URL that the viewer was opened with.
        assertEquals(viewerIntent.getStringExtra("imageUrl"), shadowOf(downloads.getRequest(0)).uri.toString())
    }

    @Test
    fun reachingTheOldestRowLoadsFortyOlderMessagesAtATime() {
        val start = GregorianCalendar(2020, 0, 1, 10, 0).timeInMillis
        // Fifty-five messages a minute apart, all on 1 January 2020.
        for (i in 1..55) put("m%02d".format(i), "bob", "t$i", start + i * 60000)
        val activity = open(rows = 11)
        // Jumping to the last position and then nudging the list by one pixel each way makes the
        // list report a scroll at its oldest row.
        fun scrollToOldest() {
            activity.list.scrollToPosition(activity.list.adapter!!.itemCount - 1)
            waitUntil { true }
            activity.list.scrollBy(0, 1)
            activity.list.scrollBy(0, -1)
        }
        scrollToOldest()
        // The first load adds forty older messages: 10 + 40 = 50 messages plus the one header
        // gives 51, t55 down to t6.
        waitUntil { activity.list.adapter!!.itemCount == 51 }
        assertEquals((55 downTo 6).map { "t$it" } + "2020/01/01", activity.texts())
        scrollToOldest()
        // Only five older messages remain, so the second load brings 55 messages plus the header,
        // 56 items.
        waitUntil { activity.list.adapter!!.itemCount == 56 }
        assertEquals((55 downTo 1).map { "t$it" } + "2020/01/01", activity.texts())
    }

    @Test
    fun longPressMenuOpensProfileCopiesAndDeletesAndNamesALocalSpeaker() {
        put("m1", "bob", "from bob")
        put("m2", "carol", "from carol")
        put("m3", me.key, "mine")
        // Three messages under one today header give 4 items.
        val activity = open(rows = 4)
        // The indicator shows for Bob, whose location is a minute old, and not for Carol, whose
        // location is two days old.
        assertEquals(View.VISIBLE, activity.row("from bob").findViewById<View>(R.id.locationIndicator).visibility)
        assertEquals(View.GONE, activity.row("from carol").findViewById<View>(R.id.locationIndicator).visibility)

        // Another speaker's text offers the profile at item 0 and copying at item 1; the title
        // names the speaker and the room only for a recent location.
        val bobs = longPress(activity, "from bob", 0)
        assertEquals("Bob in Tokyo", bobs.title())
        assertEquals(listOf("View profile", "Copy message"), bobs.items())
        val profile = started(activity)
        assertEquals(ProfileActivity::class.java.name, profile.component!!.className)
        assertEquals("bob", profile.getStringExtra("extra_user_id"))

        longPress(activity, "from bob", 1)
        assertEquals("from bob", (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text)
        assertEquals("", longPress(activity, "from carol").title())

        // Item 2 appears only on one's own message and deletes it from the database.
        longPress(activity, "mine", 2)
        waitUntil { "mine" !in activity.texts() }
        assertNull(value("chatrooms/tokyo/messages/m3"))
    }

    @Test
    fun likeAndUnlikeFollowTheServerCountsAndReplyAndImageTapOpenTheirScreens() {
        put("m1", "bob", "like me")
        put("m2", "bob", "Photo", image = "file:///pictures/cat.png")
        val activity = open(rows = 3)
        var row = activity.row("like me")
        // Before any like, the count label is hidden and the icon has the blueGrey tint.
        assertEquals(View.GONE, row.action(1).findViewById<View>(R.id.label).visibility)
        assertEquals(color(R.color.blueGrey), tint(row.action(1)))

        row.action(1).performClick()
        // The count and the tint change only after the server value comes back, so this waits for
        // a freshly bound row.
        waitUntil { activity.row("like me").action(1).findViewById<View>(R.id.label).visibility == View.VISIBLE }
        row = activity.row("like me")
        assertEquals("1", row.action(1).text(R.id.label))
        assertEquals(color(R.color.colorAccent), tint(row.action(1)))
        // The like is also written under userLikedIndex with a server timestamp.
        assertTrue(value("userLikedIndex/${me.key}/m1") is Long)

        row.action(1).performClick()
        waitUntil { activity.row("like me").action(1).findViewById<View>(R.id.label).visibility == View.GONE }
        assertEquals(color(R.color.blueGrey), tint(activity.row("like me").action(1)))
        // Unliking removes the user's entry, which leaves no likes node at all.
        assertNull(value("chatrooms/tokyo/messages/m1/likes"))

        row.action(0).performClick()
        val thread = started(activity)
        assertEquals(ThreadActivity::class.java.name, thread.component!!.className)
        assertEquals("m1", thread.getStringExtra("extra_message_id"))

        // Position 0 holds the image message here.
        val image = activity.bind(0)
        assertTrue(image is IncomingImageMessageViewHolder)
        image.itemView.performClick()
        val viewer = started(activity)
        assertEquals(ImageViewerActivity::class.java.name, viewer.component!!.className)
        assertEquals("file:///pictures/cat.png", viewer.getStringExtra("imageUrl"))
    }

    @Test
    fun aLinkShowsThePagePreviewAndOpensOnTap() {
        val cover = File(app.cacheDir, "cover.png")
        cover.outputStream().use { Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The server answers /cover.png with a 40 by 20 PNG and every other path with a page whose
        // og tags give the title, the description and that cover.
        servingPages({ path ->
            if (path == "/cover.png") cover.readBytes() else ("<html><head>" +
                    "<meta property=\"og:title\" content=\"Cherry blossoms\"><meta property=\"og:description\" content=\"Best spots\">" +
                    "<meta property=\"og:image\" content=\"http://og.example/cover.png\"></head></html>").toByteArray()
        }) {
            put("m1", "bob", "look http://og.example/sakura")
            val activity = open(rows = 2)
            // The list's own holder is used, because the preview is filled into the bound view
            // after it loads.
            val row = activity.list.findViewHolderForAdapterPosition(0)!!.itemView
            waitUntil { row.findViewById<View?>(R.id.cover)?.visibility == View.VISIBLE }
            assertEquals(listOf("Cherry blossoms", "Best spots"), listOf(row.text(R.id.title), row.text(R.id.description)))
            row.findViewById<View>(R.id.metaContainer).performClick()
            val browser = started(activity)
            assertEquals(listOf(Intent.ACTION_VIEW, "http://og.example/sakura"), listOf(browser.action, browser.dataString))
        }
    }

    @Test
    fun aRowReboundWhileItsPreviewLoadsKeepsTheNewMessagesPreview() {
        val release = CountDownLatch(1)
        // A request for /slow blocks on the latch and answers with the title Old; any other path
        // answers at once with New.
        servingPages({ path ->
            val slow = path == "/slow"
            if (slow) release.await()
            "<html><head><meta property=\"og:title\" content=\"${if (slow) "Old" else "New"}\"></head></html>".toByteArray()
        }) {
            try {
                put("m1", "bob", "old http://og.example/slow")
                put("m2", "bob", "new http://og.example/fast", now - 60000)
                val activity = open(rows = 3)
                val adapter = activity.list.adapter!!
                // One row shows the older message, then is rebound to the newer one while the first
                // preview is still loading.
                val holder = activity.bind(activity.texts().indexOf("old http://og.example/slow"))
                // The holder is bound to the old message, whose preview hangs, and then rebound to
                // the new one.
                adapter.bindViewHolder(holder, activity.texts().indexOf("new http://og.example/fast"))
                fun pause() = (System.currentTimeMillis() + 500).let { until -> waitUntil { System.currentTimeMillis() > until } }
                // The pause runs the looper for half a second so the new message's preview can
                // arrive while the old one is still blocked.
                pause()
                release.countDown()
                // The list's own row of the older message shows when the slow previews have come back.
                val oldRow = activity.list.findViewHolderForAdapterPosition(activity.texts().indexOf("old http://og.example/slow"))!!.itemView
                // The list's own row of the old message shows Old, so the slow response has been
                // delivered.
                waitUntil { oldRow.text(R.id.title) == "Old" }
                // The second pause gives any late result for the old message time to land in the
                // rebound holder, which must still show New.
                pause()
                val title = holder.itemView.findViewById<TextView>(R.id.title)
                assertEquals(listOf(View.VISIBLE, "New"), listOf(title.visibility, title.text.toString()))
            } finally {
                // Releases the latch even when an assertion fails, so no server thread stays
                // blocked.
                release.countDown()
            }
        }
    }

    @Test
    fun aMessageInAnotherLanguageIsShownWithItsTranslation() {
        val server = TranslationServer()
        // The app reaches the translation service on local port 8089 in this setup.
        server.start(8089)
        try {
            put("m1", "bob", "こんにちは")
            val activity = open(rows = 2)
            waitUntil { activity.row("こんにちは").findViewById<View>(R.id.line2).visibility == View.VISIBLE }
            val row = activity.row("こんにちは")
            // The translation from the local server is shown with its attribution and is also
            // stored under translations/en of the message.
            assertEquals(listOf(app.getString(R.string.translated_by_google), "[en] こんにちは"), listOf(row.text(R.id.line1), row.text(R.id.line2)))
            assertEquals("[en] こんにちは", value("chatrooms/tokyo/messages/m1/translations/en"))
        } finally {
            server.stop()
        }
    }

    @Test
    fun optionsMenuOpensScreensAndFlipsMuteOnAFirstVisitAndFavoriteAndInviteSharesTheAppLink() {
        val activity = open(rows = 0)
        // Mute and favorite both load before the menu titles reflect them.
        waitUntil { activity.muted != null && activity.favorited != null }
        val menu = activity.findViewById<Toolbar>(R.id.toolbar).menu
        // Runs the item's handler as if tapped, then the looper, so any started screen or database
        // write has happened.
        fun choose(id: Int) = menu.performIdentifierAction(id, 0).also { waitUntil { true } }
        fun title(id: Int) = menu.findItem(id).title.toString()

        assertEquals(app.getString(R.string.menu_mute), title(R.id.menu_mute))
        choose(R.id.menu_mute)
        waitUntil { title(R.id.menu_mute) == app.getString(R.string.menu_unmute) }
        // Muting sets Alice's member entry to true, and unmuting sets it back to false.
        assertEquals(true, value("chatrooms/tokyo/members/${me.key}"))
        choose(R.id.menu_mute)
        waitUntil { title(R.id.menu_mute) == app.getString(R.string.menu_mute) }
        assertEquals(false, value("chatrooms/tokyo/members/${me.key}"))

        assertEquals(app.getString(R.string.menu_favorite), title(R.id.menu_favorite))
        choose(R.id.menu_favorite)
        waitUntil { title(R.id.menu_favorite) == app.getString(R.string.menu_unfavorite) }
        // Favoriting writes a timestamp under userFavoriteIndex, and unfavoriting removes it.
        assertTrue(value("userFavoriteIndex/${me.key}/tokyo") is Long)
        choose(R.id.menu_favorite)
        waitUntil { title(R.id.menu_favorite) == app.getString(R.string.menu_favorite) }
        assertNull(value("userFavoriteIndex/${me.key}/tokyo"))

        choose(R.id.menu_threads)
        val threads = started(activity)
        assertEquals(listOf(ThreadsActivity::class.java.name, me.key), listOf(threads.component!!.className, threads.getStringExtra("extra_user_id")))
        choose(R.id.menu_profile)
        assertEquals(SettingsActivity::class.java.name, started(activity).component!!.className)
        choose(R.id.menu_cities)
        assertEquals(listOf(Intent.ACTION_VIEW, app.getString(R.string.play_store)), started(activity).let { listOf(it.action, it.dataString) })

        activity.findViewById<View>(R.id.inviteFriendContainer).performClick()
        val share = started(activity)
        assertEquals(listOf(Intent.ACTION_SEND, "text/plain", app.getString(R.string.share_text, app.getString(R.string.app_link))),
                listOf(share.action, share.type, share.getStringExtra(Intent.EXTRA_TEXT)))
    }

    @Test
    fun imageMenusOfferDeleteOnlyOnOwnMessagesAndAMutedFavoriteRoomOpensAsSuch() {
        // Alice is already a muted member and has the room as a favorite before the screen opens.
        db.child("chatrooms/tokyo/members/${me.key}").setValue(true)
        db.child("userFavoriteIndex/${me.key}/tokyo").setValue(1L)
        put("m1", "bob", "Photo", image = "file:///pictures/bob.png")
        put("m2", me.key, "Photo", image = "file:///pictures/mine.png")
        val activity = open(rows = 3)
        val menu = activity.findViewById<Toolbar>(R.id.toolbar).menu
        waitUntil { menu.findItem(R.id.menu_mute).title == app.getString(R.string.menu_unmute) }
        waitUntil { menu.findItem(R.id.menu_favorite).title == app.getString(R.string.menu_unfavorite) }

        // Position 1 is Bob's image; its menu offers the image at item 1 in place of copying.
        activity.bind(1).itemView.performLongClick()
        assertEquals("Bob in Tokyo", dialog().title())
        assertEquals(listOf("View profile", "View image"), dialog().items())
        dialog().listView.performItemClick(null, 1, 1)
        waitUntil { true }
        assertEquals("file:///pictures/bob.png", started(activity).getStringExtra("imageUrl"))

        // Position 0 is Alice's own image. Its menu has no title and three items, the last of
        // which deletes it, leaving Bob's image and the header.
        activity.bind(0).itemView.performLongClick()
        assertEquals("", dialog().title())
        assertEquals(3, dialog().items().size)
        dialog().listView.performItemClick(null, 2, 2)
        waitUntil { activity.list.adapter!!.itemCount == 2 }
        assertNull(value("chatrooms/tokyo/messages/m2"))
    }
}
