/*
 * Tests the favourites tab of TabsActivity over a seeded database. The first test writes and
 * removes entries under userFavoriteIndex for the signed-in user and checks that the list follows
 * these changes live. It also checks the list order, the swap between the list and its empty view,
 * and that a tap opens the room. The second test replaces the presenter's ChatroomManager with one
 * whose favourites stream fails. It then expects loadFavorites to raise no unhandled Rx error.
 */
package com.sytalia.ryze.favorites

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ServerValue
import com.sytalia.ryze.R
import com.sytalia.ryze.chat.MessagesActivity
import com.sytalia.ryze.main.TabsActivity
import com.sytalia.ryze.model.ChatroomManager
import com.sytalia.ryze.model.Operation
import com.sytalia.ryze.seedDatabase
import com.sytalia.ryze.signIn
import com.sytalia.ryze.unhandledRxErrors
import com.sytalia.ryze.waitUntil
import io.reactivex.Flowable
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FavoritesFragmentTest {

    @Before
    fun setUp() {
        seedDatabase()
    }

    @Test
    fun favouritesFollowTheIndexLiveShowEmptyViewAndOpenTheRoom() {
        // The key of the signed-in user names that user's favourites node.
        val uid = signIn(name = "Alice").key
        val favorites = FirebaseDatabase.getInstance().reference.child("userFavoriteIndex").child(uid)
        val controller = Robolectric.buildActivity(TabsActivity::class.java).setup()
        val activity = controller.get()
        // The favourites page only exists after its tab is clicked, so the fragment lookup must
        // follow this click.
        activity.findViewById<View>(R.id.tab_favorites).performClick()
        val page = activity.supportFragmentManager.fragments.first { it is FavoritesFragment }.view!!
        val list = page.findViewById<RecyclerView>(R.id.favoritesList)
        val empty = page.findViewById<View>(R.id.emptyView)

        // Same fixed measure and layout as elsewhere, so every row gets a view holder; unlike a
        // null-safe version, a missing adapter throws here.
        fun rows(): List<View> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 1080, 4000)
            return (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
        }
        fun names() = rows().map { it.findViewById<TextView>(R.id.textView2).text.toString() }

        waitUntil { names().isEmpty() }
        assertEquals(View.VISIBLE, empty.visibility)
        // Each favourite is stored as a server timestamp under the room id.
        favorites.child("osaka").setValue(ServerValue.TIMESTAMP)
        waitUntil { names() == listOf("Osaka") }
        favorites.child("tokyo").setValue(ServerValue.TIMESTAMP)
        // Tokyo, added later, is listed before Osaka.
        waitUntil { names() == listOf("Tokyo", "Osaka") }
        // The empty view hides as soon as any favourite exists.
        assertEquals(View.GONE, empty.visibility)

        // Row 0 is Tokyo by the order checked above, so the started intent carries tokyo.
        rows()[0].findViewById<View>(R.id.dialogContainer).performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(MessagesActivity::class.java.name, started.component!!.className)
        assertEquals("tokyo", started.getStringExtra("extra_chatroom_id"))

        favorites.child("tokyo").removeValue()
        waitUntil { names() == listOf("Osaka") }
        favorites.child("osaka").removeValue()
        // Removing the last favourite brings back the empty view and hides the list itself.
        waitUntil { empty.visibility == View.VISIBLE }
        assertEquals(View.GONE, list.visibility)
        controller.destroy()
    }

    @Test
    fun failedFavouritesStreamIsHandled() {
        signIn(name = "Alice")
        val controller = Robolectric.buildActivity(TabsActivity::class.java).setup()
        controller.get().findViewById<View>(R.id.tab_favorites).performClick()
        val presenter = (controller.get().supportFragmentManager.fragments.first { it is FavoritesFragment } as FavoritesFragment).presenter
        val manager = presenter.chatroomManager
        // Delegation keeps every other call on the original manager; only the favourites stream
        // errors.
        presenter.chatroomManager = object : ChatroomManager by manager {
            override fun listenToFavoritesOf(userId: String) =
                    Flowable.error<Operation<ChatroomManager.ChatroomMeta>>(RuntimeException("Permission denied"))
        }
        assertEquals(emptyList<Throwable>(), unhandledRxErrors {
            RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
            presenter.loadFavorites(null)
            waitUntil { true }
        })
        controller.destroy()
    }
}
