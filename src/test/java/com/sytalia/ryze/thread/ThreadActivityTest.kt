/*
 * Robolectric tests that drive ThreadActivity against a Firebase database seeded in setUp with
 * Alice signed in, user Bob and message m1 in chatroom tokyo. A test may first write thread t1
 * through seedThread, then open the activity through open, which records each controller so
 * tearDown destroys it. Results are checked by polling with waitUntil until blocking database
 * reads through read and the laid-out rows from rows and texts match. Dialogs are driven through
 * pick and assertClosesWith, and a few tests replace the presenter's threadManager or tracker once
 * the screen is ready.
 */
package com.sytalia.ryze.thread

import android.app.Activity
import android.app.AlertDialog
import android.Manifest
import android.content.ClipboardManager
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ServerValue
import com.google.firebase.database.ValueEventListener
import com.sytalia.ryze.R
import com.sytalia.ryze.app
import com.sytalia.ryze.chatkit.ChatMessage
import com.sytalia.ryze.chatkit.ChatUserImpl
import com.sytalia.ryze.data.Message
import com.sytalia.ryze.data.User
import com.sytalia.ryze.model.ThreadManager
import com.sytalia.ryze.profile.ProfileActivity
import com.sytalia.ryze.seedDatabase
import com.sytalia.ryze.signIn
import com.sytalia.ryze.thread.action.ThreadLikeActionBinder
import com.sytalia.ryze.tracker.Destination
import com.sytalia.ryze.tracker.Tracker
import com.sytalia.ryze.viewer.ImageViewerActivity
import com.sytalia.ryze.servingPage
import com.sytalia.ryze.unhandledRxErrors
import com.sytalia.ryze.waitUntil
import io.reactivex.Flowable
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
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.awt.image.BufferedImage
import java.io.File
import java.net.URL
import javax.imageio.ImageIO
import android.support.v7.app.AlertDialog as SupportAlertDialog

@RunWith(RobolectricTestRunner::class)
class ThreadActivityTest {

    /**
     * A getter, so every use calls getInstance again and the test object keeps no database
     * reference of its own.
     */
    private val db get() = FirebaseDatabase.getInstance().reference
    /**
     * Every controller built by open lands here, so tearDown destroys all of them, including when
     * one test opens two activities.
     */
    private val controllers = mutableListOf<ActivityController<ThreadActivity>>()
    /**
     * Set by signIn in setUp; its key names Alice's member, like and speaker paths.
     */
    private lateinit var me: User

    @Before
    fun setUp() {
        seedDatabase()
        me = signIn(name = "Alice")
        // Bob exists as a user, and m1 by bob, sent at 1000, is the message that open uses by
        // default.
        db.child("users/bob").setValue(mapOf("name" to "Bob"))
        db.child("chatrooms/tokyo/messages/m1").setValue(message("bob", "Original", 1000L))
    }

    @After
    fun tearDown() = controllers.forEach { it.destroy() }

    /**
     * The time is typed Any so a test can pass ServerValue.TIMESTAMP as well as a Long.
     * filterValues drops a null imageUrl, so a text reply has only the four other keys. The cast
     * is needed because a map with a nullable value is inferred as Map<String, Any?>.
     */
    private fun message(speaker: String, text: String, time: Any, image: String? = null): Map<String, Any> =
            mapOf("sendTime" to time, "speakerId" to speaker, "speakerName" to speaker, "text" to text,
                    "imageUrl" to image).filterValues { it != null } as Map<String, Any>

    /** Thread t1 on m1 as the server holds it. */
    private fun seedThread(replies: Map<String, Any> = emptyMap(), members: Map<String, Any> = emptyMap()) {
        // Only the thread node is written here. The wait below holds until m1's own thread field
        // reads t1, so an activity opened afterwards finds m1 already linked to t1.
        db.child("chatrooms/tokyo/threads/t1").setValue(mapOf("messageId" to "m1", "lastUpdated" to 1000L,
                "replies" to replies, "members" to members))
        waitUntil { read("chatrooms/tokyo/messages/m1/thread") == "t1" }
    }

    /**
     * A null messageId leaves the extra off, which is how the missing-id path is tested. setup()
     * takes the activity through create, start and resume before it is returned.
     */
    private fun open(messageId: String? = "m1"): ThreadActivity {
        val intent = Intent(app, ThreadActivity::class.java)
        if (messageId != null) intent.putExtra(ThreadActivity.EXTRA_MESSAGE_ID, messageId)
        val controller = Robolectric.buildActivity(ThreadActivity::class.java, intent).setup()
        controllers += controller
        return controller.get()
    }

    /**
     * Turns the one-shot listener into a blocking call by polling done. A missing path and a
     * cancelled read both return null, so callers cannot tell them apart.
     */
    private fun read(path: String): Any? {
        var value: Any? = null
        var done = false
        db.child(path).addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot?) { value = snapshot?.value; done = true }
            override fun onCancelled(error: DatabaseError?) { done = true }
        })
        waitUntil { done }
        return value
    }

    /** The rows a list shows, laid out tall enough to hold all of them. */
    private fun rows(activity: Activity, listId: Int = R.id.messagesList): List<View> {
        val list = activity.findViewById<RecyclerView>(listId)
        // A hidden list counts as having no rows, so texts also returns an empty list for it.
        if (list.visibility != View.VISIBLE) return emptyList()
        // The exact 1080 by 200000 size makes RecyclerView lay out every row, not only a screen's
        // worth. The 100-reply test depends on this.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 200000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /**
     * mapNotNull skips rows that have no messageText view, such as image rows. With a text reply
     * and an image reply, this yields only the one text.
     */
    private fun texts(activity: Activity, listId: Int = R.id.messagesList) =
            rows(activity, listId).mapNotNull { it.findViewById<TextView>(R.id.messageText)?.text?.toString() }

    /**
     * first throws when no row matches. The text is compared untrimmed, so "  Copy me  " must be
     * passed with its spaces.
     */
    private fun row(activity: Activity, text: String) =
            rows(activity).first { it.findViewById<TextView>(R.id.messageText)?.text?.toString() == text }

    /**
     * Can be null before the toolbar menu is inflated, which is why the tests read it with ?.
     * while waiting.
     */
    private fun followItem(activity: Activity) =
            activity.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.menu_follow_thread)

    /** Picks an item of the latest list dialog and returns the items it offered. */
    private fun pick(index: Int): List<String> {
        // The item labels are read before the click, so the caller still gets the full list
        // offered even after the dialog acts on the choice.
        val dialog = ShadowDialog.getLatestDialog() as SupportAlertDialog
        val list = dialog.listView
        val items = (0 until list.adapter.count).map { list.adapter.getItem(it).toString() }
        list.performItemClick(null, index, 0)
        return items
    }

    /**
     * Waits for an alert to show, checks its message against the string resource, then presses the
     * positive button and waits for the activity to finish. This shows that dismissing the alert
     * closes the screen.
     */
    private fun assertClosesWith(activity: Activity, message: Int) {
        waitUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(activity.getString(message), shadowOf(dialog).message)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { activity.isFinishing }
    }

    @Test
    fun firstVisitCreatesThreadThenShowsOriginalAndLiveReplies() {
        val activity = open()
        // The longer timeout covers creating the thread on a first visit. The wait needs both the
        // thread id stored on m1 and the original text shown in the threadMessage list.
        waitUntil(15000) { read("chatrooms/tokyo/messages/m1/thread") != null && texts(activity, R.id.threadMessage) == listOf("Original") }
        val threadId = read("chatrooms/tokyo/messages/m1/thread") as String
        // Exactly one thread exists in the chatroom, and it is the one m1 points to.
        assertEquals(setOf(threadId), (read("chatrooms/tokyo/threads") as Map<*, *>).keys)

        val replies = db.child("chatrooms/tokyo/threads/$threadId/replies")
        replies.child("r1").setValue(message("bob", "Hi there", ServerValue.TIMESTAMP))
        waitUntil { texts(activity) == listOf("Hi there") }
        // Editing one field of a reply updates the row in place, and removing the reply empties
        // the list.
        replies.child("r1/text").setValue("Edited")
        waitUntil { texts(activity) == listOf("Edited") }
        replies.child("r1").removeValue()
        waitUntil { texts(activity).isEmpty() }
    }

    @Test
    fun laterVisitEntersThreadWithItsLast100Replies() {
        // Keys r001 to r101 are zero-padded, so their order matches send times 1000 to 101000.
        // Alice is already a member with lastEntered 1.
        seedThread((1..101).associate { "r%03d".format(it) to message("bob", "reply $it", it * 1000L) },
                mapOf(me.key to mapOf("lastEntered" to 1L, "mute" to false)))
        val activity = open()
        // A lastEntered above 1 shows that entering the thread updated Alice's member entry.
        waitUntil(30000) { texts(activity).size == 100 && (read("chatrooms/tokyo/threads/t1/members/${me.key}/lastEntered") as Long) > 1 }
        // Of 101 replies only the newest 100 appear: reply 101 is shown and reply 1 is left out.
        assertTrue("reply 101" in texts(activity) && "reply 1" !in texts(activity))
        assertEquals(listOf("Original"), texts(activity, R.id.threadMessage))
        // Opening an already-threaded message creates no second thread.
        assertEquals(setOf("t1"), (read("chatrooms/tokyo/threads") as Map<*, *>).keys)
    }

    @Test
    fun missingIdOrRemovedMessageShowsErrorAndCloses() {
        // No message id at all ends in unable_to_join_thread.
        assertClosesWith(open(null), R.string.unable_to_join_thread)

        seedThread()
        val activity = open()
        waitUntil { texts(activity, R.id.threadMessage) == listOf("Original") }
        // Removing m1 while the thread is open closes it with thread_removed.
        db.child("chatrooms/tokyo/messages/m1").removeValue()
        assertClosesWith(activity, R.string.thread_removed)
    }

    @Test
    fun sendsTrimmedTextReplyButNoBlankOne() {
        seedThread()
        val activity = open()
        // An enabled follow item is the signal that the thread has loaded.
        waitUntil { followItem(activity)?.isEnabled == true }
        // Child 0 of the input bar opens the photo-source dialog, child 1 holds the text and child
        // 2 submits it.
        val input = activity.findViewById<LinearLayout>(R.id.input)
        (input.getChildAt(1) as TextView).text = "  Hello thread  "
        input.getChildAt(2).performClick()
        // The surrounding spaces are trimmed before sending.
        waitUntil { texts(activity) == listOf("Hello thread") }
        val reply = (read("chatrooms/tokyo/threads/t1/replies") as Map<*, *>).values.single() as Map<*, *>
        assertEquals(me.key, reply["speakerId"])
        assertEquals("Alice", reply["speakerName"])

        // A blank text submitted directly leaves the reply count at 1.
        activity.onSubmit("   ")
        waitUntil { true }
        assertEquals(1, (read("chatrooms/tokyo/threads/t1/replies") as Map<*, *>).size)
    }

    @Test
    fun sendsPhotoReplyPickedFromAlbum() {
        seedThread()
        val activity = open()
        waitUntil { followItem(activity)?.isEnabled == true }
        // With storage already granted, the album choice opens the picker without a permission
        // request.
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        activity.findViewById<LinearLayout>(R.id.input).getChildAt(0).performClick()
        // Index 1 of the source dialog is the album; the camera test picks index 0.
        pick(1)
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.action)

        val photo = File.createTempFile("photo", ".png")
        ImageIO.write(BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", photo)
        // A real 40 by 30 PNG is returned as the picked content.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        waitUntil { read("chatrooms/tokyo/threads/t1/replies") != null }
        val reply = (read("chatrooms/tokyo/threads/t1/replies") as Map<*, *>).values.single() as Map<*, *>
        val url = reply["imageUrl"] as String
        // The reply's imageUrl points at a local server under the thread's images path, and the
        // next line downloads it to show the bytes were stored.
        assertTrue(url.matches(Regex("http://localhost:\\d+/chatrooms/tokyo/threads/t1/images/.+")))
        assertTrue(URL(url).readBytes().isNotEmpty())
        assertEquals(me.key, reply["speakerId"])
    }

    @Test
    fun cameraAfterPermissionsAndReplyMenuCopyAndProfile() {
        seedThread(mapOf("r1" to message("bob", "  Copy me  ", 2000L)))
        val activity = open()
        val shadow = shadowOf(activity)
        waitUntil { texts(activity).size == 1 }
        // The order here pairs with the grant results below. The first attempt grants the camera
        // but denies storage (0 and -1), so no camera is started.
        val permissions = arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        activity.findViewById<LinearLayout>(R.id.input).getChildAt(0).performClick()
        pick(0)
        assertEquals(1, shadow.nextStartedActivityForResult.requestCode) // the permission request
        activity.onRequestPermissionsResult(1, permissions, intArrayOf(0, -1))
        assertNull(shadow.peekNextStartedActivityForResult())
        shadowOf(app).grantPermissions(*permissions)
        // Once both are granted and reported as 0, the camera intent goes out.
        activity.onRequestPermissionsResult(1, permissions, intArrayOf(0, 0))
        val camera = shadow.nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        // The output Uri comes from the app's file provider, named by the file_provider string.
        assertEquals(activity.getString(R.string.file_provider),
                camera.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.authority)
        // the camera app writes the photo into the file it was given
        val shot = app.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!.listFiles()!!.single()
        // single() requires that the activity created exactly one file in the external pictures
        // directory.
        ImageIO.write(BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", shot)
        shadow.receiveResult(camera.intent, Activity.RESULT_OK, null)
        // Two replies: r1 plus the captured photo.
        waitUntil(30000) { (read("chatrooms/tokyo/threads/t1/replies") as Map<*, *>).size == 2 }

        row(activity, "  Copy me  ").performLongClick()
        // Item 1 is Copy message. The clipboard receives the text trimmed.
        assertEquals(listOf("View profile", "Copy message"), pick(1))
        assertEquals("Copy me", app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)
        row(activity, "  Copy me  ").performLongClick()
        // Item 0, View profile, opens ProfileActivity for the reply's speaker, bob.
        pick(0)
        val profile = shadow.nextStartedActivity
        assertEquals(ProfileActivity::class.java.name, profile.component!!.className)
        assertEquals("bob", profile.getStringExtra("extra_user_id"))
    }

    @Test
    fun followsAndUnfollowsFromMenu() {
        seedThread()
        val activity = open()
        waitUntil { followItem(activity)?.isEnabled == true }
        // The title is Follow while Alice has no member entry in t1.
        assertEquals("Follow", followItem(activity).title)

        activity.onOptionsItemSelected(followItem(activity))
        waitUntil { followItem(activity)?.title == "Unfollow" }
        // Following writes Alice's member entry with mute false.
        assertEquals(false, (read("chatrooms/tokyo/threads/t1/members/${me.key}") as Map<*, *>)["mute"])

        activity.onOptionsItemSelected(followItem(activity))
        waitUntil { followItem(activity)?.title == "Follow" }
        // Unfollowing removes the whole member entry.
        assertNull(read("chatrooms/tokyo/threads/t1/members/${me.key}"))
    }

    @Test
    fun likesAndUnlikesReply() {
        seedThread(mapOf("r1" to message("bob", "Nice", 2000L)))
        val activity = open()
        waitUntil { texts(activity) == listOf("Nice") }
        // A lambda, so each click finds the row as currently bound instead of a view captured
        // once.
        val like = { (row(activity, "Nice").findViewById<LinearLayout>(R.id.actionButtonContainer)).getChildAt(0) }

        like().performClick()
        waitUntil { read("chatrooms/tokyo/threads/t1/replies/r1/likes/${me.key}") != null }
        // The like button's label shows the count, 1.
        waitUntil { like().findViewById<TextView>(R.id.label).text == "1" }
        like().performClick()
        // Removing the only like leaves no likes node at all.
        waitUntil { read("chatrooms/tokyo/threads/t1/replies/r1/likes") == null }
    }

    @Test
    fun replyMenuDeletesOwnReplyAndViewsImages() {
        // r1 is Alice's own reply. r2 is Bob's reply with an image at a file URL that points
        // nowhere.
        seedThread(mapOf("r1" to message(me.key, "Mine", 2000L),
                "r2" to message("bob", "photo", 3000L, "file:///nowhere/p.jpg")))
        val activity = open()
        // Three rows, yet only Mine has a messageText view, because the image reply's row has
        // none.
        waitUntil { texts(activity) == listOf("Mine") && rows(activity).size == 3 }

        row(activity, "Mine").performLongClick()
        // Only a reply of one's own offers Delete message, here at index 2.
        assertEquals(listOf("View profile", "Copy message", "Delete message"), pick(2))
        waitUntil { read("chatrooms/tokyo/threads/t1/replies/r1") == null && texts(activity).isEmpty() }

        // After the deletion, the first row is the image reply.
        val image = rows(activity).first()
        image.performLongClick()
        // An image reply offers View image at index 1 in place of Copy message.
        assertEquals(listOf("View profile", "View image"), pick(1))
        val viewer = shadowOf(activity).nextStartedActivity
        assertEquals(ImageViewerActivity::class.java.name, viewer.component!!.className)
        assertEquals("file:///nowhere/p.jpg", viewer.getStringExtra(ImageViewerActivity.EXTRA_IMAGE_URL))
        // A plain tap on the image row also opens the viewer.
        image.performClick()
        waitUntil { shadowOf(activity).nextStartedActivity?.component?.className == ImageViewerActivity::class.java.name }
    }

    @Test
    fun linkPreviewOpensBrowser() {
        servingPage("<meta property=\"og:title\" content=\"A page\">") {
            seedThread(mapOf("r1" to message("bob", "See http://og.example/page", 2000L)))
            val activity = open()
            val meta = { rows(activity).firstOrNull()?.findViewById<View>(R.id.metaContainer) }
            // A click listener on metaContainer shows that the page's preview has been bound to
            // the row.
            waitUntil { meta()?.hasOnClickListeners() == true }
            meta()!!.performClick()
            val browser = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, browser.action)
            assertEquals("http://og.example/page", browser.dataString)
        }
    }

    @Test
    fun threadOfMissingMessageFailsWithoutUnhandledError() {
        // m1 exists but "gone" does not, so joining fails with unable_to_join_thread. The failure
        // must also leave no unhandled Rx error.
        assertEquals(emptyList<Throwable>(), unhandledRxErrors {
            assertClosesWith(open("gone"), R.string.unable_to_join_thread)
        })
    }

    @Test
    fun failedReplyIsHandledAndNotTrackedAsSent() {
        seedThread()
        val activity = open()
        waitUntil { followItem(activity)?.isEnabled == true }
        val manager = activity.presenter.threadManager
        // Delegation keeps every ThreadManager call except send, which now fails with an error.
        activity.presenter.threadManager = object : ThreadManager by manager {
            override fun send(text: String, to: String) = Flowable.error<Boolean>(RuntimeException("Network error"))
        }
        val tracked = mutableListOf<String>()
        // The replacement destination records every event type, so an empty list means nothing was
        // tracked at all.
        activity.presenter.tracker = Tracker().apply {
            destination = object : Destination {
                override fun track(type: String, attributes: Map<String, Any>?) { tracked += type }
            }
        }
        assertEquals(emptyList<Throwable>(), unhandledRxErrors {
            activity.onSubmit("Hello")
            waitUntil { true }
        })
        assertEquals(emptyList<String>(), tracked)
    }

    @Test
    fun cameraResultForRestartedPresenterIsIgnored() {
        seedThread()
        val activity = open()
        waitUntil { followItem(activity)?.isEnabled == true }
        // After a process restart the new presenter never started the camera itself.
        activity.presenter.processCapturedImage()
        waitUntil { true }
        assertNull(read("chatrooms/tokyo/threads/t1/replies"))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun likeIconsSharingOneDrawableKeepTheirOwnTint() {
        seedThread()
        val activity = open()
        val binder = ThreadLikeActionBinder()
        val bob = ChatUserImpl(User(key = "bob", name = "Bob"))
        val first = LayoutInflater.from(activity).inflate(R.layout.layout_action_button, null)
        val second = LayoutInflater.from(activity).inflate(R.layout.layout_action_button, null)
        // A like keyed by Alice's key marks the reply as liked for the signed-in user.
        fun bind(view: View, liked: Boolean) = binder.bind(view, ChatMessage(
                Message(key = "r1", likes = if (liked) mapOf(me.key to 1L) else null), bob))
        /** The colour of the most opaque pixel the icon draws. */
        fun colour(view: View): Int {
            val icon = view.findViewById<ImageView>(R.id.icon).drawable
            val bitmap = Bitmap.createBitmap(icon.intrinsicWidth, icon.intrinsicHeight, Bitmap.Config.ARGB_8888)
            icon.setBounds(0, 0, bitmap.width, bitmap.height)
            icon.draw(Canvas(bitmap))
            val pixels = IntArray(bitmap.width * bitmap.height).also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }
            // The pixel with the highest alpha is taken and its alpha forced to 0xff, so it can
            // equal the opaque colour resources.
            return pixels.maxByOrNull { Color.alpha(it) }!! or (0xff shl 24)
        }

        // The bind order toggles second after first is bound. first must keep colorAccent
        // throughout, while second ends blueGrey.
        bind(first, false)
        bind(second, true)
        bind(first, true)
        assertEquals(ContextCompat.getColor(activity, R.color.colorAccent), colour(first))
        bind(second, false)
        assertEquals(ContextCompat.getColor(activity, R.color.colorAccent), colour(first))
        assertEquals(ContextCompat.getColor(activity, R.color.blueGrey), colour(second))
    }
}
