/*
 * Drives the tab screen under Robolectric through its bottom bar, its pager and the back key. It
 * checks that the shown page, the selected tab, the toolbar title and the search action stay in
 * step. Before each test the database is seeded and a user is signed in. Each test builds the
 * activity through a controller, finds its views by id and polls with waitUntil before checking.
 * The second test recreates the activity and checks where back leads afterwards.
 */
package com.sytalia.ryze.main

import android.support.v4.view.ViewPager
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.TextView
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx
import com.sytalia.ryze.R
import com.sytalia.ryze.seedDatabase
import com.sytalia.ryze.signIn
import com.sytalia.ryze.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TabsActivityTest {

    @Before
    fun setUp() {
        seedDatabase()
        signIn(name = "Alice")
    }

    @Test
    fun barAndSwipeSwitchPagesTitleAndMenuAndBackWalksVisitedTabs() {
        val controller = Robolectric.buildActivity(TabsActivity::class.java).setup()
        val activity = controller.get()
        val pager = activity.findViewById<ViewPager>(R.id.pager)
        val tabs = activity.findViewById<BottomNavigationViewEx>(R.id.tabs)
        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
        val title = activity.findViewById<TextView>(R.id.toolbarTitle)
        // Waits for the search action to be in the toolbar menu, since assertPage checks its
        // presence on every page.
        waitUntil { toolbar.menu.findItem(R.id.action_search) != null }

        // Waits for the pager to reach the page, then expects the matching bar item and title,
        // with the search action present on page 0 only.
        fun assertPage(position: Int, tab: Int, name: String) {
            waitUntil { pager.currentItem == position }
            assertEquals(tab, tabs.selectedItemId)
            assertEquals(name, title.text.toString())
            assertEquals(position == 0, toolbar.menu.findItem(R.id.action_search) != null)
        }

        // Each tab of the bar shows its page.
        val pages = listOf(R.id.tab_threads to "Threads", R.id.tab_favorites to "Favorites",
                R.id.tab_bookmarks to "Bookmarks", R.id.tab_settings to "Settings", R.id.tab_chatrooms to "Chatrooms")
        // Page numbers follow (i + 1) % 5: Threads is page 1, Favorites 2, Bookmarks 3, Settings
        // 4, and Chatrooms wraps to 0.
        pages.forEachIndexed { i, (tab, name) ->
            tabs.findViewById<View>(tab).performClick()
            assertPage((i + 1) % 5, tab, name)
        }
        // A swipe moves the bar with it.
        pager.currentItem = 3
        assertPage(3, R.id.tab_bookmarks, "Bookmarks")
        // The visits so far are 1, 2, 3, 4, 0, 3, 1; keeping only the latest visit of each page
        // gives the order 2, 4, 0, 3, 1 that the back presses below expect.
        pager.currentItem = 1
        assertPage(1, R.id.tab_threads, "Threads")

        // Visited: 2, 4, 0, 3, 1 (most recent last); back walks them backward, then closes.
        activity.onBackPressed()
        assertPage(3, R.id.tab_bookmarks, "Bookmarks")
        activity.onBackPressed()
        assertPage(0, R.id.tab_chatrooms, "Chatrooms")
        activity.onBackPressed()
        assertPage(4, R.id.tab_settings, "Settings")
        activity.onBackPressed()
        assertPage(2, R.id.tab_favorites, "Favorites")
        // Page 2 is the oldest visit, so the activity is still open here and only the next back
        // finishes it.
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
        controller.destroy()
    }

    @Test
    fun backAfterRecreationWalksBackFromTheShownPage() {
        val controller = Robolectric.buildActivity(TabsActivity::class.java).setup()
        controller.get().findViewById<View>(R.id.tab_favorites).performClick()
        waitUntil { controller.get().findViewById<ViewPager>(R.id.pager).currentItem == 2 }
        // Recreation happens while page 2 is shown, after one click from the start page.
        controller.recreate()
        val activity = controller.get()
        val pager = activity.findViewById<ViewPager>(R.id.pager)
        waitUntil { pager.currentItem == 2 }

        // After recreation, back goes from page 2 to page 0, and the next back finishes the
        // activity.
        activity.onBackPressed()
        waitUntil { pager.currentItem == 0 }
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
        controller.destroy()
    }
}
