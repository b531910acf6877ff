/*
 * Supplies the five fixed pages of the main tab pager through FragmentPagerAdapter. Each page
 * fragment is built lazily, first reusing one the fragment manager already holds under the pager's
 * tag, and getItem and getPageTitle read the same lazy properties. Titles come from string
 * resources, except the first tab, which shows the chatroom container's name when it has one.
 */
package com.sytalia.ryze.main

import android.content.Context
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

import com.sytalia.ryze.R
import com.sytalia.ryze.bookmarks.BookmarksFragment
import com.sytalia.ryze.chat.chatrooms.ChatroomsContainerFragment
import com.sytalia.ryze.favorites.FavoritesFragment
import com.sytalia.ryze.settings.SettingsFragment
import com.sytalia.ryze.thread.threads.ThreadsFragment

class TabsAdapter(private val context: Context, private val fragmentManager: FragmentManager)
    : FragmentPagerAdapter(fragmentManager) {

    /**
     * Each tab fragment is created once on first request and reused, so getItem always returns the
     * same instance for a given position. After the activity is recreated, that instance is the
     * page the fragment manager restored under the pager's tag.
     */
    private val chatroomsContainerFragment: Fragment by lazy {
        restored(0) ?: ChatroomsContainerFragment.newInstance()
    }
    private val threadsFragment: Fragment by lazy { restored(1) ?: ThreadsFragment.newInstance(null) }
    private val favoritesFragment: Fragment by lazy { restored(2) ?: FavoritesFragment.newInstance(null) }
    private val bookmarksFragment: Fragment by lazy { restored(3) ?: BookmarksFragment() }
    private val settingsFragment: Fragment by lazy { restored(4) ?: SettingsFragment.newInstance() }

    /**
     * Builds the tag FragmentPagerAdapter gives an added page: android:switcher:, then the pager
     * view id, then the position. It returns null until that page exists, so the lazy properties
     * then create a new fragment.
     */
    private fun restored(position: Int) = fragmentManager.findFragmentByTag("android:switcher:${R.id.pager}:$position")

    /**
     * Positions outside 0 to 4 throw, so this must stay in step with getCount.
     */
    override fun getItem(position: Int): Fragment {
        return when (position) {
            0 -> chatroomsContainerFragment
            1 -> threadsFragment
            2 -> favoritesFragment
            3 -> bookmarksFragment
            4 -> settingsFragment
            else -> throw RuntimeException("Unknown tab position " + position)
        }
    }

    override fun getCount(): Int {
        return 5
    }

    override fun getPageTitle(position: Int): CharSequence {
        return when (position) {
            // Reading this title forces the first fragment to be created, and a null chatroomName
            // falls back to the generic label.
            0 -> (chatroomsContainerFragment as? ChatroomsContainerFragment)?.chatroomName
                    ?: context.getString(R.string.tab_chatrooms)
            1 -> context.getString(R.string.tab_threads)
            2 -> context.getString(R.string.tab_favorites)
            3 -> context.getString(R.string.tab_bookmarks)
            4 -> context.getString(R.string.tab_settings)
            else -> super.getPageTitle(position)
        }
    }
}
