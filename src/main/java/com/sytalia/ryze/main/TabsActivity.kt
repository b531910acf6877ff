/*
 * Hosts five tab pages in a ViewPager driven by a bottom navigation bar, and keeps the toolbar
 * menu, title and chatroom search wiring matched to whichever page is showing. A tap on a tab and
 * a swipe of the pager both end in the same three bind calls. The pager's page-change listener
 * also records the order of visited pages, and onBackPressed walks that record backward. A page's
 * own child fragment back stack is always popped before any tab switch, and the activity closes
 * only when neither is left.
 */
package com.sytalia.ryze.main

import android.os.Bundle
import android.support.design.widget.BottomNavigationView
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.widget.SearchView
import android.view.Menu

import com.sytalia.ryze.R
import com.sytalia.ryze.chat.chatrooms.ChatroomsSearchHandler
import com.sytalia.ryze.common.mvp.BaseActivity

import java.util.Stack

import kotlinx.android.synthetic.main.activity_tabs.*

import timber.log.Timber

class TabsActivity : BaseActivity<TabsView, TabsPresenter>(), TabsView {

    /**
     * Visited page positions with the most recent on top, each position held at most once; it is
     * seeded with 0 on the first page change so that back can return to the first tab.
     */
    private val backStack: Stack<Int> = Stack<Int>()
    private lateinit var adapter : FragmentPagerAdapter

    override fun createPresenter(): TabsPresenter = TabsPresenter()
    override fun getLayout(): Int = R.layout.activity_tabs

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setSupportActionBar(toolbar)
        toolbarTitle.text = toolbar.title
        supportActionBar?.setDisplayShowTitleEnabled(false)

        adapter = TabsAdapter(this, supportFragmentManager)

        pager.adapter = adapter
        // With five pages, a limit of 4 keeps every page alive, so switching tabs does not
        // recreate fragments.
        pager.offscreenPageLimit = 4

        val tabSelectedListener = BottomNavigationView.OnNavigationItemSelectedListener { item ->
            var position = when(item.itemId) {
                R.id.tab_chatrooms  -> 0
                R.id.tab_threads    -> 1
                R.id.tab_favorites  -> 2
                R.id.tab_bookmarks  -> 3
                R.id.tab_settings   -> 4
                else -> throw RuntimeException("Unknown tab item")
            }

            bindMenus(position)
            bindTitle(position)
            bindSearchView(position)

            // Changing the page here also fires onPageSelected, which records the page in the back
            // stack.
            pager.currentItem = position
            true
        }

        tabs.enableAnimation(false)
        tabs.enableShiftingMode(false)
        tabs.enableItemShiftingMode(false)
        tabs.setTextVisibility(false)

        tabs.setOnNavigationItemSelectedListener(tabSelectedListener)
        // An empty reselect listener stops a tap on the current tab from running the selected
        // listener again.
        tabs.setOnNavigationItemReselectedListener {}

        pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageSelected(position: Int) {
                if(backStack.empty()) backStack.push(0)
                // Example: with stack [0,2,1], selecting page 2 removes the earlier 2 and pushes
                // it again, giving [0,1,2].
                if(backStack.contains(position)) backStack.removeAt(backStack.indexOf(position))
                backStack.push(position)

                // The listener is detached while the bar is synced so that this update does not
                // call back into it and set the pager again.
                tabs.setOnNavigationItemSelectedListener(null)
                tabs.selectedItemId =  tabs.menu.getItem(position).itemId
                bindMenus(position)
                bindTitle(position)
                bindSearchView(position)
                tabs.setOnNavigationItemSelectedListener(tabSelectedListener)
            }
        })

        // Bind with the first tab since it's already opened
        bindTitle(0)
    }

    override fun setTitle(title: CharSequence?) {
        super.setTitle(title)
        toolbarTitle.text = title
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_tab_chatrooms, menu)

        val searchItem = toolbar.menu.findItem(R.id.action_search)
        (searchItem.actionView as? SearchView)?.queryHint = getString(R.string.search_chatrooms_hint)
        bindSearchView(0)

        return true
    }

    override fun onBackPressed() {
        val fragment = adapter.getItem(pager.currentItem)

        val childFragmentManager = fragment.childFragmentManager
        when {
            childFragmentManager.backStackEntryCount > 0
            -> childFragmentManager.popBackStack()
            backStack.size > 1
            -> {
                backStack.pop()
                // Example: stack [0,3] pops to [0] and shows page 0; onPageSelected then removes
                // and re-pushes 0, leaving [0].
                pager.setCurrentItem(backStack.lastElement())
            }
                else
                -> super.onBackPressed()
        }
    }

    private fun bindMenus(position: Int) {
        // Only the chatrooms tab gets a menu, so every other position is left with an empty
        // toolbar menu.
        toolbar.menu.clear()
        if(position == 0) {
            Timber.d("Inflate menu for chatrooms tab")
            toolbar.inflateMenu(R.menu.menu_tab_chatrooms)
        }
    }

    private fun bindTitle(position: Int) {
        setTitle(adapter.getPageTitle(position))
    }

    /**
     * Acts only when the page fragment implements ChatroomsSearchHandler and the search item's
     * action view is a SearchView. Each call hands the handler a new observable, and that
     * observable replaces the SearchView's earlier listener.
     */
    private fun bindSearchView(position: Int) {
        val view = adapter.getItem(position)
        if (view is ChatroomsSearchHandler) {
            val searchItem = toolbar.menu.findItem(R.id.action_search)
            (searchItem.actionView as? SearchView)?.also { searchView -> view.searchObservable = RxSearchObservable.fromView(searchView) }
        }
    }
}
