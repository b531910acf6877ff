/*
 * Drives the bookmarks tab of TabsActivity against the seeded in-memory database. The current
 * user's likes on messages in the tokyo room decide which rows the tab lists. The tests check that
 * the list and its empty view follow likes as they are set and cleared, that deleting one's own
 * liked message from its long-press menu drops its row, and that taps on a row open the profile,
 * the image viewer, the linked page and threads. setUp seeds the database and signs Alice in
 * before anything touches the lazily built activity, which tearDown destroys.
 */
package com.sytalia.ryze.bookmarks

import android.content.Intent
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ServerValue
import com.sytalia.ryze.R
import com.sytalia.ryze.main.TabsActivity
import com.sytalia.ryze.profile.ProfileActivity
import com.sytalia.ryze.seedDatabase
import com.sytalia.ryze.signIn
import com.sytalia.ryze.thread.threads.ThreadsActivity
import com.sytalia.ryze.viewer.ImageViewerActivity
import com.sytalia.ryze.servingPage
import com.sytalia.ryze.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class BookmarksFragmentTest {

    /**
     * Taken from the same FirebaseDatabase.getInstance() that seedDatabase loads, so writes
     * through it land in the seeded data.
     */
    private val db = FirebaseDatabase.getInstance().reference
    /**
     * Lazy, so TabsActivity is first built when a test touches it, after setUp has seeded the data
     * and signed Alice in.
     */
    private val controller by lazy { Robolectric.buildActivity(TabsActivity::class.java).setup() }
    private val activity by lazy { controller.get() }
    /**
     * The view of the attached BookmarksFragment; first throws if no such fragment is attached,
     * and !! throws if it has no view yet.
     */
    private val page by lazy { activity.supportFragmentManager.fragments.first { it is BookmarksFragment }.view!! }
    /**
     * Alice's key from setUp; like() writes her like under it.
     */
    private lateinit var uid: String

    @Before
    fun setUp() {
        seedDatabase()
        uid = signIn(name = "Alice").key
        // Gives the speakerId bob of the messages below a user record with a name.
        db.child("users/bob").setValue(mapOf("name" to "Bob"))
        val now = System.currentTimeMillis()
        // m1 is a text with a link, which textRow finds by its leading word, and m2 is an image.
        // Both were sent a moment ago and neither is liked, so the tab starts empty.
        db.child("chatrooms/tokyo/messages/m1").setValue(mapOf("sendTime" to now - 2, "speakerId" to "bob",
                "speakerName" to "Bob", "text" to "Look at http://og.example/page"))
        db.child("chatrooms/tokyo/messages/m2").setValue(mapOf("sendTime" to now - 1, "speakerId" to "bob",
                "speakerName" to "Bob", "imageUrl" to "https://example.com/p.jpg"))
    }

    @After
    fun tearDown() {
        controller.destroy()
    }

    /**
     * A like is the current user's entry under the message's likes. ServerValue.TIMESTAMP stores
     * the server's time there, and setValue(null) deletes the entry.
     */
    private fun like(messageId: String, liked: Boolean) =
            db.child("chatrooms/tokyo/messages/$messageId/likes/$uid").setValue(if (liked) ServerValue.TIMESTAMP else null)

    /** The message rows of the list, laid out so each has a view. */
    private fun rows(): List<View> {
        // Clicking the tab on every call lets the first call also bring the bookmarks page up.
        activity.findViewById<View>(R.id.tab_bookmarks).performClick()
        val list = page.findViewById<RecyclerView>(R.id.messagesList)
        // RecyclerView makes holders only for laid-out positions. This exact 1080 by 4000 pass
        // lays out the few rows here, so findViewHolderForAdapterPosition does not return null for
        // them.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        // Items without a messageTime view are left out, so only message rows are counted.
        return (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
                .filter { it.findViewById<View>(R.id.messageTime) != null }
    }

    private fun textRow() = rows().first { it.findViewById<TextView>(R.id.messageText)?.text?.startsWith("Look") == true }

    @Test
    fun likedMessagesFollowTheLikeIndexLiveWithAnEmptyView() {
        // Nothing is liked yet, so the list has no message rows and the empty view shows.
        waitUntil { rows().isEmpty() }
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.emptyView).visibility)
        like("m1", true)
        waitUntil { rows().size == 1 }
        like("m2", true)
        waitUntil { rows().size == 2 }
        assertEquals(View.GONE, page.findViewById<View>(R.id.emptyView).visibility)

        // Unliking removes rows one by one until the empty view comes back.
        like("m1", false)
        waitUntil { rows().size == 1 }
        like("m2", false)
        waitUntil { rows().isEmpty() }
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.emptyView).visibility)
    }

    @Test
    fun deletingOwnLikedMessageFromItsMenuRemovesTheRow() {
        // m3 is spoken by Alice herself, which gives its menu the extra delete item.
        db.child("chatrooms/tokyo/messages/m3").setValue(mapOf("sendTime" to System.currentTimeMillis(),
                "speakerId" to uid, "speakerName" to "Alice", "text" to "Mine"))
        like("m3", true)
        waitUntil { rows().size == 1 }

        // The menu of one's own message has three items, and position 2 deletes the message; the
        // row goes once the like index no longer finds it.
        rows()[0].performLongClick()
        val menu = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(3, menu.listView.adapter.count)
        menu.listView.performItemClick(null, 2, 2)
        waitUntil { rows().isEmpty() }
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.emptyView).visibility)
    }

    @Test
    fun rowsOpenProfileImageLinkAndThreads() {
        // Every request for og.example gets a page whose og:title is "A page", which becomes the
        // preview of m1's link.
        servingPage("<html><head><meta property=\"og:title\" content=\"A page\"></head></html>") {
            like("m1", true)
            like("m2", true)
            waitUntil { rows().size == 2 }
            val shadow = shadowOf(activity)

            // Long-press: a menu of someone else's text message; its first item opens the profile.
            textRow().performLongClick()
            val menu = ShadowDialog.getLatestDialog() as AlertDialog
            // Another speaker's text message gets two items; item 0 opens ProfileActivity for the
            // speaker id bob.
            assertEquals(2, menu.listView.adapter.count)
            menu.listView.performItemClick(null, 0, 0)
            shadow.nextStartedActivity.let {
                assertEquals(ProfileActivity::class.java.name, it.component!!.className)
                assertEquals("bob", it.getStringExtra("extra_user_id"))
            }

            // The image row is the one without a messageText view. waitUntil runs the main looper
            // until the click has started the viewer.
            rows().first { it.findViewById<TextView>(R.id.messageText) == null }.performClick()
            waitUntil { shadow.peekNextStartedActivity() != null }
            shadow.nextStartedActivity.let {
                assertEquals(ImageViewerActivity::class.java.name, it.component!!.className)
                assertEquals("https://example.com/p.jpg", it.getStringExtra(ImageViewerActivity.EXTRA_IMAGE_URL))
            }

            // The preview title shows only after the served page has been fetched and read, so
            // this waits for it.
            waitUntil { textRow().findViewById<TextView>(R.id.title)?.text?.toString() == "A page" }
            textRow().findViewById<View>(R.id.metaContainer).performClick()
            waitUntil { shadow.peekNextStartedActivity() != null }
            shadow.nextStartedActivity.let {
                assertEquals(Intent.ACTION_VIEW, it.action)
                assertEquals("http://og.example/page", it.dataString)
            }

            // Child 0 of the action buttons opens ThreadsActivity.
            textRow().findViewById<ViewGroup>(R.id.actionButtonContainer).getChildAt(0).performClick()
            waitUntil { shadow.peekNextStartedActivity() != null }
            assertEquals(ThreadsActivity::class.java.name, shadow.nextStartedActivity.component!!.className)
        }
    }
}
