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

/**
 * Adapter for the five main tabs; positions 0 to 4 map to chatrooms, threads, favorites, bookmarks
 * and settings, and getItem, getCount and getPageTitle must agree on that order.
 */
class TabsAdapter(private val context: Context, fragmentManager: FragmentManager)
    : FragmentPagerAdapter(fragmentManager) {

    /**
     * Each tab fragment is created once on first request and reused, so getItem always returns the
     * same instance for a given position.
     */
    private val chatroomsContainerFragment: Fragment by lazy {
        ChatroomsContainerFragment.newInstance()
    }
    private val threadsFragment: Fragment by lazy { ThreadsFragment.newInstance(null) }
    private val favoritesFragment: Fragment by lazy { FavoritesFragment.newInstance(null) }
    private val bookmarksFragment: Fragment by lazy { BookmarksFragment() }
    private val settingsFragment: Fragment by lazy { SettingsFragment.newInstance() }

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
        // Must equal the number of positions handled in getItem, or paging reaches the throwing
        // branch.
        return 5
    }

    override fun getPageTitle(position: Int): CharSequence {
        return when (position) {
            // The chatrooms tab shows the open room's name when it has one, else the generic tab
            // title.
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
