/*
 * Shows a navigation drawer and a container where levels of the chatroom index are shown as
 * fragments, one level at a time. The presenter loads the root index and passes each level to
 * showChatrooms. Picking a dialog in a fragment calls presenter.show, which either opens a
 * chatroom screen or pushes a deeper index level. A back-stack listener swaps the drawer icon for
 * an up arrow while any deeper level is shown. Drawer menu items are also routed through the
 * presenter, which calls back into the start methods.
 */
package com.sytalia.ryze.chat

import android.content.Intent
import android.os.Bundle
import android.support.design.widget.NavigationView
import android.support.v4.app.FragmentManager
import android.support.v7.app.ActionBarDrawerToggle
import android.text.TextUtils
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.sytalia.ryze.R
import com.sytalia.ryze.chat.chatrooms.ChatroomsFragment
import com.sytalia.ryze.chat.chatrooms.OnChatroomSelectedListener
import com.sytalia.ryze.chatkit.Dialog
import com.sytalia.ryze.common.mvp.BaseActivity
import com.sytalia.ryze.data.ChatroomIndex
import com.sytalia.ryze.data.User
import com.sytalia.ryze.settings.SettingsActivity
import com.sytalia.ryze.thread.threads.ThreadsActivity
import com.sytalia.ryze.util.getRandomAvatarByKey
import com.bumptech.glide.Glide
import jp.wasabeef.glide.transformations.CropCircleTransformation
import kotlinx.android.synthetic.main.activity_chatrooms.*

class ChatroomsActivity : BaseActivity<ChatroomsView, ChatroomsPresenter>(), ChatroomsView, OnChatroomSelectedListener {

    // Becomes true after the first showChatrooms. Only later levels are added to the back stack,
    // so pressing back on the root level leaves the activity instead of showing an empty
    // container.
    private var hasFragment: Boolean = false

    override fun getLayout(): Int {
        return R.layout.activity_chatrooms
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setSupportActionBar(toolbar)
        // Copies the toolbar's own title into the custom title view, then hides the built-in title
        // so only toolbarTitle is visible.
        toolbarTitle.text = toolbar.title
        supportActionBar?.setDisplayShowTitleEnabled(false)
        // Links the drawer to the toolbar navigation icon. syncState makes the icon match the
        // drawer's current open or closed state.
        val drawerToggle = ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close)
        drawerLayout.addDrawerListener(drawerToggle)
        drawerToggle.syncState()
        drawer.setNavigationItemSelectedListener(object: NavigationView.OnNavigationItemSelectedListener {
            override fun onNavigationItemSelected(item: MenuItem): Boolean {
                // Every branch returns true, so the item counts as handled. Only unknown items
                // close the drawer; the profile and threads items leave it as it is while the next
                // screen starts.
                when (item.itemId) {
                    R.id.edit_user_info -> {
                        presenter.editUserProfile()
                        return true

                    }
                    R.id.show_threads -> {
                        presenter.showThreads()
                        return true
                    }
                    else -> {
                        drawerLayout.closeDrawer(Gravity.START)
                        return true
                    }
                }
            }
        })

        supportFragmentManager.addOnBackStackChangedListener(object: FragmentManager.OnBackStackChangedListener {
            override fun onBackStackChanged() {
                // Counts only pushed levels, never the root. With just the root shown the count is
                // 0 and the drawer icon shows. After drilling into one sub-index the count is 1
                // and the up arrow shows.
                val isBack = supportFragmentManager.backStackEntryCount > 0

                drawerToggle.setDrawerIndicatorEnabled(!isBack)
                supportActionBar?.setDisplayHomeAsUpEnabled(isBack)
                drawerToggle.syncState()
                if (isBack) {
                    // Once the drawer indicator is disabled, the toggle sends navigation clicks to
                    // this listener, so up pops one level through onBackPressed.
                    drawerToggle.setToolbarNavigationClickListener(View.OnClickListener { onBackPressed() })
                }
                else {
                    // Back at the root, the navigation icon opens the drawer again instead of
                    // going back.
                    drawerToggle.setToolbarNavigationClickListener(View.OnClickListener { drawerLayout.openDrawer(Gravity.START) })
                }
            }
        })

        // Runs after both listeners are registered, so they are in place when the first fragment
        // arrives.
        presenter.loadData()
    }

     override fun onBackPressed() {
        // An open drawer takes the back press first. Otherwise the default handling pops one index
        // level or, at the root, leaves the activity.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START)
        } else {
            super.onBackPressed()
        }
    }

    override fun createPresenter(): ChatroomsPresenter {
        return ChatroomsPresenter(baseContext)
    }

    override fun showChatrooms(chatroomIndex: ChatroomIndex) {
        // The four animations are enter and exit for going forward, then popEnter and popExit for
        // going back, so sliding is mirrored.
        supportFragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
                .replace(com.sytalia.ryze.tokyo.R.id.content, ChatroomsFragment.newInstance(chatroomIndex))
                .apply {
                    if (hasFragment) {
                        addToBackStack(null)
                    }
                }
                .commitAllowingStateLoss()

        hasFragment = true
    }

    override fun openChatroom(chatroomId: String) {
        startActivity(
                Intent(this, MessagesActivity::class.java)
                        .putExtra(MessagesActivity.EXTRA_CHATROOM_ID, chatroomId)
        )
    }

    // Keeps the custom title view in step, since the built-in toolbar title is hidden.
    override fun setTitle(title: CharSequence?) {
        super.setTitle(title)
        toolbarTitle.text = title
    }

    override fun onDialogSelected(dialog: Dialog) {
        // The presenter decides, from whether the index has an id, between opening a chatroom and
        // showing a nested level.
        presenter.show(dialog.chatroomIndex)
    }

    override fun showLoadingIndicator() {
        // The spinner and the content are never visible together.
        progressBar.visibility = View.VISIBLE
        content.visibility = View.GONE
    }

    override fun hideLoadingIndicator() {
        progressBar.visibility = View.GONE
        content.visibility = View.VISIBLE
    }

    override fun showUserProfile(user: User) {
        // A null or empty name hides the title but keeps its space, so the header layout does not
        // shift.
        if (TextUtils.isEmpty(user.name)) {
            drawer.getHeaderView(0).findViewById<TextView>(R.id.title).visibility = View.INVISIBLE
        } else {
            drawer.getHeaderView(0).findViewById<TextView>(R.id.title).text = user.name
            drawer.getHeaderView(0).findViewById<TextView>(R.id.title).visibility = View.VISIBLE
        }

        // Loads the photo cropped to a circle. The placeholder and the error image both use an
        // avatar taken from user.key, so the fallback matches while loading and on failure.
        Glide.with(this)
                .load(user.photo)
                .bitmapTransform(CropCircleTransformation(this))
                .placeholder(getRandomAvatarByKey(user.key, resources))
                .error(getRandomAvatarByKey(user.key, resources))
                .into(drawer.getHeaderView(0).findViewById<ImageView>(R.id.avatar))
    }

    override fun startProfileActivity() {
        startActivity(Intent(this, SettingsActivity::class.java))
    }

    override fun startThreadsActivity(user: User) {
        val intent = Intent(this, ThreadsActivity::class.java)
        // Passes only the user's key, not the User object, under "extra_user_id".
        intent.putExtra(ThreadsActivity.EXTRA_USER_ID, user.key)
        startActivity(intent)
    }
}
