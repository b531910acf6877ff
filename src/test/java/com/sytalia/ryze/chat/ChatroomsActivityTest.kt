/*
 * Exercises ChatroomsActivity with Alice signed in. The first test checks that the drawer header
 * shows her name and an avatar, that the index lists Osaka then Tokyo, and that tapping a room
 * opens MessagesActivity for it. It also checks two drawer items that open settings and her
 * threads. The second test swaps the presenter's ChatroomManager for one whose index fails, then
 * checks that the spinner hides and that the error reaches a subscriber instead of RxJava's global
 * handler.
 */
package com.sytalia.ryze.chat

import android.support.design.widget.NavigationView
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.sytalia.ryze.R
import com.sytalia.ryze.data.ChatroomIndex
import com.sytalia.ryze.model.ChatroomManager
import com.sytalia.ryze.seedDatabase
import com.sytalia.ryze.settings.SettingsActivity
import com.sytalia.ryze.signIn
import com.sytalia.ryze.thread.threads.ThreadsActivity
import com.sytalia.ryze.unhandledRxErrors
import com.sytalia.ryze.waitUntil
import io.reactivex.Flowable
import java.io.IOException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ChatroomsActivityTest {

    @Before
    fun setUp() {
        seedDatabase()
    }

    @Test
    fun drawerShowsUserAndItemsAndTheIndexOpensRooms() {
        val uid = signIn(name = "Alice").key
        val controller = Robolectric.buildActivity(ChatroomsActivity::class.java).setup()
        val activity = controller.get()
        val shadow = shadowOf(activity)
        val drawer = activity.findViewById<NavigationView>(R.id.drawer)

        // The header fills in after UserManager's user arrives, so this waits for the name rather
        // than reading it at once.
        waitUntil { drawer.getHeaderView(0).findViewById<TextView>(R.id.title).text.toString() == "Alice" }
        assertNotNull(drawer.getHeaderView(0).findViewById<ImageView>(R.id.avatar).drawable)

        val list = activity.findViewById<RecyclerView>(R.id.dialogsList)
        // Measuring and laying out the list at a fixed size makes every row here get a holder;
        // adapter may still be null before the index loads, which counts as zero rows.
        fun rows(): List<View> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 1080, 4000)
            return (0 until (list.adapter?.itemCount ?: 0)).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
        }
        // The room names and their order come from the seeded stubs, so Tokyo is row 1.
        waitUntil { rows().map { it.findViewById<TextView>(R.id.textView2).text.toString() } == listOf("Osaka", "Tokyo") }
        rows()[1].findViewById<View>(R.id.dialogContainer).performClick()
        shadow.nextStartedActivity.let {
            assertEquals(MessagesActivity::class.java.name, it.component!!.className)
            assertEquals("tokyo", it.getStringExtra("extra_chatroom_id"))
        }

        // performIdentifierAction runs the drawer's item handler as if the item were tapped.
        drawer.menu.performIdentifierAction(R.id.edit_user_info, 0)
        assertEquals(SettingsActivity::class.java.name, shadow.nextStartedActivity.component!!.className)
        drawer.menu.performIdentifierAction(R.id.show_threads, 0)
        shadow.nextStartedActivity.let {
            assertEquals(ThreadsActivity::class.java.name, it.component!!.className)
            assertEquals(uid, it.getStringExtra("extra_user_id"))
        }
        controller.destroy()
    }

    @Test
    fun aFailedIndexFetchHidesTheSpinnerAndIsHandled() {
        signIn(name = "Alice")
        val controller = Robolectric.buildActivity(ChatroomsActivity::class.java).setup()
        val activity = controller.get()
        val presenter = activity.presenter
        // Class delegation sends every other ChatroomManager call to the original manager and
        // overrides only getIndex, which now errors at once.
        presenter.chatroomManager = object : ChatroomManager by presenter.chatroomManager {
            override fun getIndex(): Flowable<ChatroomIndex> = Flowable.error(IOException("offline"))
        }
        // unhandledRxErrors collects errors that reach RxJavaPlugins; an empty list means the
        // presenter's subscriber handled the IOException.
        assertEquals(emptyList<Throwable>(), unhandledRxErrors {
            // setup already loaded the index with the real manager, so loadData is called again by
            // hand to use the failing one.
            presenter.loadData()
            waitUntil { activity.findViewById<View>(R.id.progressBar).visibility == View.GONE }
        })
        controller.destroy()
    }
}
