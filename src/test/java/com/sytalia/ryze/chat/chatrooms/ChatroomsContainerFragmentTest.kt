/*
 * Tests the chatroom index tab of TabsActivity against a seeded database with Alice signed in and
 * a nested Kansai group holding Kyoto. Each test reads the level on show from the container's
 * child fragment manager. It lays out its RecyclerView so every row has a view, reads row names,
 * and clicks rows. Tests cover ordering and nested navigation with back, case-insensitive toolbar
 * search, and a room with no photo. They also cover an index fetch that fails, swapped into the
 * presenter's ChatroomManager.
 */
package com.sytalia.ryze.chat.chatrooms

import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.TextView
import com.google.firebase.database.FirebaseDatabase
import com.sytalia.ryze.R
import com.sytalia.ryze.chat.MessagesActivity
import com.sytalia.ryze.data.ChatroomIndex
import com.sytalia.ryze.main.TabsActivity
import com.sytalia.ryze.model.ChatroomManager
import com.sytalia.ryze.seedDatabase
import com.sytalia.ryze.signIn
import com.sytalia.ryze.unhandledRxErrors
import com.sytalia.ryze.waitUntil
import io.reactivex.Flowable
import java.io.IOException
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
class ChatroomsContainerFragmentTest {

    /**
     * Built lazily, so the activity is only created after setUp has seeded the database and signed
     * in.
     */
    private val controller by lazy { Robolectric.buildActivity(TabsActivity::class.java).setup() }
    private val activity by lazy { controller.get() }
    private val container by lazy {
        // Finds the container by type among the activity's fragments; first throws if the tab
        // holds no ChatroomsContainerFragment.
        activity.supportFragmentManager.fragments.first { it is ChatroomsContainerFragment } as ChatroomsContainerFragment
    }

    @Before
    fun setUp() {
        seedDatabase()
        signIn(name = "Alice")
        // A group without an id: a nested level holding one room.
        FirebaseDatabase.getInstance().reference.child("chatroomIndex2/children/kansai").setValue(mapOf(
                "priority" to 0, "name" to "Kansai", "photoUrl" to "https://example.com/rooms/kansai.jpg",
                "children" to mapOf("kyoto" to mapOf("id" to "kyoto", "priority" to 1, "name" to "Kyoto", "photoUrl" to "https://example.com/rooms/kyoto.jpg"))))
    }

    /** The rows of the level on show, laid out so each has a view. */
    private fun rows(): List<View> {
        // The fragment in R.id.content of the container's own child manager is whichever level is
        // on show; the !! calls throw if no level or view exists yet.
        val list = container.childFragmentManager.findFragmentById(R.id.content)!!.view!!
                .findViewById<RecyclerView>(R.id.dialogsList)
        // Without an exact measure and layout the RecyclerView binds no view holders and
        // findViewHolderForAdapterPosition returns null; a 4000 px height means every row must fit
        // on screen for the !! below to hold.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        // A list with no adapter yet counts as zero rows.
        return (0 until (list.adapter?.itemCount ?: 0)).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    /**
     * Returns an empty list while no level fragment or view exists, so a waitUntil polling it
     * keeps waiting instead of failing on rows()' null checks.
     */
    private fun names(): List<String> =
            container.childFragmentManager.findFragmentById(R.id.content)?.view?.let {
                rows().map { it.findViewById<TextView>(R.id.textView2).text.toString() }
            } ?: emptyList()

    /**
     * first throws if no row has that name; the click goes to the row's dialogContainer, not the
     * row itself.
     */
    private fun tap(name: String) = rows().first {
        it.findViewById<TextView>(R.id.textView2).text.toString() == name
    }.findViewById<View>(R.id.dialogContainer).performClick()

    @Test
    fun indexListsRoomsByPriorityOpensNestedLevelsAndRooms() {
        // Kansai, priority 0, comes after the seeded Osaka and Tokyo.
        waitUntil { names() == listOf("Osaka", "Tokyo", "Kansai") }

        tap("Kansai")
        // Kansai has no id, so tapping it shows its children as a new level rather than opening a
        // room.
        waitUntil { names() == listOf("Kyoto") }
        assertEquals("Kansai", activity.title.toString())
        // The nested level sits on the container's child back stack, which is why Back can pop it.
        assertEquals(1, container.childFragmentManager.backStackEntryCount)

        // Back leaves the nested level before it leaves the tab.
        activity.onBackPressed()
        waitUntil { names() == listOf("Osaka", "Tokyo", "Kansai") }
        // Back popped the child entry, so the activity itself stays open.
        assertFalse(activity.isFinishing)

        tap("Tokyo")
        // Tokyo has an id, so the tap starts MessagesActivity with that id under
        // extra_chatroom_id.
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(MessagesActivity::class.java.name, started.component!!.className)
        assertEquals("tokyo", started.getStringExtra("extra_chatroom_id"))
        controller.destroy()
    }

    @Test
    fun toolbarSearchFiltersRoomsByNameIgnoringCase() {
        waitUntil { names().size == 3 }
        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
        val search = toolbar.menu.findItem(R.id.action_search).actionView as SearchView

        // The query is not submitted, so filtering follows the text as it changes; upper-case OSA
        // still matches Osaka.
        search.setQuery("OSA", false)
        waitUntil { names() == listOf("Osaka") }
        search.setQuery("ka", false)
        // ka matches Osaka and Kansai but not Tokyo; clearing the query restores all three.
        waitUntil { names() == listOf("Osaka", "Kansai") }
        search.setQuery("", false)
        waitUntil { names() == listOf("Osaka", "Tokyo", "Kansai") }
        controller.destroy()
    }

    @Test
    fun aRoomWithoutAPhotoIsListedAndAFailedIndexFetchIsHandled() {
        FirebaseDatabase.getInstance().reference.child("chatroomIndex2/children/nara")
                .setValue(mapOf("id" to "nara", "priority" to -1, "name" to "Nara"))
        // Nara has priority -1 and is still listed, after Kansai with priority 0.
        waitUntil { names() == listOf("Osaka", "Tokyo", "Kansai", "Nara") }

        val presenter = (container.childFragmentManager.findFragmentById(R.id.content) as ChatroomsFragment).presenter
        // Kotlin delegation forwards every other ChatroomManager call to the original, so only the
        // index fetch fails.
        presenter.chatroomManager = object : ChatroomManager by presenter.chatroomManager {
            override fun getIndex(): Flowable<ChatroomIndex> = Flowable.error(IOException("offline"))
        }
        // The failure has to be handled inside the presenter; any error the helper collects from
        // the block fails the assertion.
        assertEquals(emptyList<Throwable>(), unhandledRxErrors {
            presenter.loadChatrooms()
            // A null latest dialog makes the check false, so this waits until a dialog exists and
            // has been dismissed after the error.
            waitUntil { ShadowDialog.getLatestDialog()?.isShowing == false }
        })
        controller.destroy()
    }
}
