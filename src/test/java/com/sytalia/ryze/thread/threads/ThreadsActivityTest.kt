/*
 * Robolectric tests for ThreadsActivity, the list of threads Alice follows, and for its link row
 * holder. setUp seeds the database and signs in Alice. The activity is built lazily on first use,
 * so threads written by thread(n) in a test body exist before the screen loads. rows lays the list
 * out in full and shown reduces each row to its text, link title or "image". The last test binds a
 * LinkViewHolder directly, with PublishProcessor page loads that the test completes in its own
 * order.
 */
package com.sytalia.ryze.thread.threads

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.firebase.database.FirebaseDatabase
import com.sytalia.ryze.R
import com.sytalia.ryze.data.Message
import com.sytalia.ryze.data.ThreadIndex
import com.sytalia.ryze.data.User
import com.sytalia.ryze.model.ThreadManager
import com.sytalia.ryze.ogmeta.OpenGraphMeta
import com.sytalia.ryze.ogmeta.OpenGraphMetaLoader
import com.sytalia.ryze.seedDatabase
import com.sytalia.ryze.signIn
import com.sytalia.ryze.thread.ThreadActivity
import com.sytalia.ryze.thread.threads.holders.LinkViewHolder
import com.sytalia.ryze.servingPage
import com.sytalia.ryze.waitUntil
import com.stfalcon.chatkit.commons.ImageLoader
import io.reactivex.processors.PublishProcessor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ThreadsActivityTest {

    private val db get() = FirebaseDatabase.getInstance().reference
    /**
     * Lazy, so nothing is built until a test first touches activity, after seeding.
     */
    private val controller by lazy { Robolectric.buildActivity(ThreadsActivity::class.java).setup() }
    private val activity by lazy { controller.get() }
    private lateinit var me: User

    @Before
    fun setUp() {
        seedDatabase()
        me = signIn(name = "Alice")
        db.child("users/bob").setValue(mapOf("name" to "Bob"))
    }

    @After
    fun tearDown() {
        controller.destroy()
    }

    /** Message m<n> by Bob with a thread t<n> that Alice and Bob follow, last updated at n seconds. */
    private fun thread(n: Int, text: String, imageUrl: String? = null) {
        // filterValues drops a null imageUrl, so only image threads store that key.
        db.child("chatrooms/tokyo/messages/m$n").setValue(mapOf("sendTime" to n * 1000L, "speakerId" to "bob",
                "speakerName" to "Bob", "text" to text, "imageUrl" to imageUrl).filterValues { it != null })
        // Both members share lastEntered 0, so any reply written later counts as unread.
        val member = mapOf("lastEntered" to 0L, "mute" to false)
        // lastUpdated is n seconds in milliseconds, and the list order depends on it: t3 at 3000
        // comes before t1 at 1000.
        db.child("chatrooms/tokyo/threads/t$n").setValue(mapOf("messageId" to "m$n", "lastUpdated" to n * 1000L,
                "members" to mapOf(me.key to member, "bob" to member)))
    }

    private fun rows(): List<View> {
        val list = activity.findViewById<RecyclerView>(R.id.threadList)
        // The 20000-pixel exact height lets every thread row be laid out at once.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 20000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /** What each row shows: its text, its link title, or "image". */
    private fun shown() = rows().map {
        it.findViewById<TextView>(R.id.messageText)?.text?.toString()
                ?: it.findViewById<TextView>(R.id.title)?.text?.toString()
                ?: "image"
    }

    @Test
    fun listsThreadsNewestFirstAndOpensTappedOne() {
        servingPage("<meta property=\"og:title\" content=\"A page\"><meta property=\"og:image\" content=\"file:///nowhere/a.png\">") {
            thread(1, "Plain talk")
            thread(2, "photo", "file:///nowhere/p.jpg")
            thread(3, "Read http://og.example/a")
            assertEquals("Threads", activity.findViewById<TextView>(R.id.toolbarTitle).text)
            // Newest first: t3's link shows its page title "A page", then t2's image, then t1's
            // text.
            waitUntil { shown() == listOf("A page", "image", "Plain talk") }

            // A reply at 5000 moves t1 above t3 and t2.
            db.child("chatrooms/tokyo/threads/t1/replies/r1").setValue(mapOf("sendTime" to 5000L,
                    "speakerId" to "bob", "speakerName" to "Bob", "text" to "bump"))
            waitUntil { shown() == listOf("Plain talk", "A page", "image") }
            // the bumped thread shows its unread reply, its speaker and both members' avatars
            assertEquals("1", rows()[0].findViewById<TextView>(R.id.unread).text.toString())
            assertEquals("Bob", rows()[0].findViewById<TextView>(R.id.name).text.toString())
            assertEquals(2, rows()[0].findViewById<ViewGroup>(R.id.members).childCount)

            // Row 1 is now t3, so the tap must open ThreadActivity for m3.
            rows()[1].performClick()
            waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
            val next = shadowOf(activity).nextStartedActivity
            assertEquals(ThreadActivity::class.java.name, next.component!!.className)
            assertEquals("m3", next.getStringExtra(ThreadActivity.EXTRA_MESSAGE_ID))
        }
    }

    @Test
    fun showsEmptyViewWithoutThreads() {
        // Touching activity creates it with no threads seeded; the empty view shows and no dialog
        // is up.
        activity
        waitUntil { true }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.emptyView).visibility)
        assertFalse(ShadowDialog.getLatestDialog()?.isShowing == true)
    }

    @Test
    fun recycledLinkRowKeepsItsNewPreview() {
        // Each processor stands for one page load, so the test decides when and in what order
        // previews arrive.
        val pages = mapOf("http://og.example/a" to PublishProcessor.create<OpenGraphMeta>(),
                "http://og.example/b" to PublishProcessor.create<OpenGraphMeta>())
        val row = LinkViewHolder(LayoutInflater.from(activity).inflate(R.layout.layout_thread_item_link, null))
        row.metaLoader = object : OpenGraphMetaLoader {
            override fun load(url: String) = pages.getValue(url)
        }
        val images = ImageLoader { _, _ -> }
        fun bind(n: Int, url: String) = row.bind(ThreadViewMeta(ThreadManager.ThreadIndexMeta(
                ThreadIndex("t$n", "m$n", 0L, false, n * 1000L, null), Message(key = "m$n", text = url), null)), images)
        val title = row.itemView.findViewById<TextView>(R.id.title)

        bind(1, "http://og.example/a")
        // Waiting for a subscriber makes sure the load for a has begun before the row is rebound
        // to b.
        waitUntil { pages.getValue("http://og.example/a").hasSubscribers() }
        bind(2, "http://og.example/b")
        waitUntil { pages.getValue("http://og.example/b").hasSubscribers() }
        pages.getValue("http://og.example/b").onNext(OpenGraphMeta(title = "Page B", image = "file:///nowhere/b.png"))
        waitUntil { title.text.toString() == "Page B" }
        // the first thread's preview arrives late
        pages.getValue("http://og.example/a").onNext(OpenGraphMeta(title = "Page A", image = "file:///nowhere/a.png"))
        waitUntil { true }
        assertEquals("Page B", title.text.toString())
    }
}
