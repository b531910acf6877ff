/*
 * Shows a user's favorite chatrooms in a list and keeps that list in step with the add, remove and
 * change events that FavoritesPresenter relays. onViewCreated creates the image loader, then the
 * adapter and list, and only then starts loading, so the adapter exists before any event arrives.
 * Each event becomes a Dialog keyed by the chatroom id, and after each one either the list or the
 * empty view is shown, depending on the item count. Tapping an item opens MessagesActivity for
 * that chatroom.
 */
package com.sytalia.ryze.favorites

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DividerItemDecoration
import android.view.View
import android.widget.LinearLayout
import com.sytalia.ryze.R
import com.sytalia.ryze.chat.MessagesActivity
import com.sytalia.ryze.chat.chatrooms.holders.ChatroomViewHolder
import com.sytalia.ryze.chatkit.Dialog
import com.sytalia.ryze.common.mvp.BaseFragment
import com.sytalia.ryze.data.ChatroomIndex
import com.sytalia.ryze.model.ChatroomManager
import com.stfalcon.chatkit.commons.ImageLoader
import com.stfalcon.chatkit.dialogs.DialogsList
import com.stfalcon.chatkit.dialogs.DialogsListAdapter

class FavoritesFragment : BaseFragment<FavoritesView, FavoritesPresenter>(), FavoritesView {

    private lateinit var imageLoader: ImageLoader
    private lateinit var favoritesAdapter: DialogsListAdapter<Dialog>

    /**
     * The user id comes from the arguments set in newInstance; it is null when no id was given,
     * and the presenter then falls back to the current user.
     */
    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must be assigned before setUpFavoriteList, because the adapter's constructor takes this
        // loader.
        imageLoader = com.sytalia.ryze.chatkit.ImageLoader(context)

        setUpFavoriteList()

        presenter.loadFavorites(arguments?.getString(EXTRA_USER_ID))
    }

    private fun setUpFavoriteList() {
        favoritesAdapter = DialogsListAdapter(R.layout.layout_item_chatroom, ChatroomViewHolder::class.java, imageLoader)

        favoritesAdapter.setOnDialogClickListener {
            // Items whose index has a null id do nothing when tapped.
            it.chatroomIndex.id?.run { openChatroom(this) }
        }

        val dividerItemDecoration = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        // Intrinsic size follows the bounds so the divider takes the size set below
        val drawable = object : ColorDrawable(ContextCompat.getColor(context, R.color.colorPrimaryDark)) {
            override fun getIntrinsicWidth(): Int {
                return Math.abs(bounds.right - bounds.left)
            }
            override fun getIntrinsicHeight(): Int {
                return Math.abs(bounds.bottom - bounds.top)
            }
        }
        // The dimension is in pixels and toInt truncates it, so a value of 2.75 becomes a 2-pixel
        // divider.
        val dividerSize = context.resources.getDimension(R.dimen.span_1).toInt()
        // These bounds feed the overridden getIntrinsicWidth and getIntrinsicHeight, so both
        // return dividerSize.
        drawable.setBounds(0, 0, dividerSize, dividerSize)
        dividerItemDecoration.setDrawable(drawable)

        view.findViewById<DialogsList>(R.id.favoritesList).addItemDecoration(dividerItemDecoration)
        view.findViewById<DialogsList>(R.id.favoritesList).setAdapter(favoritesAdapter, false)
    }

    override fun createPresenter(): FavoritesPresenter = FavoritesPresenter()

    override fun getLayout(): Int = R.layout.fragment_favorites

    override fun showLoadingIndicator() {
        showWaitingDialog(context, "")
    }

    override fun hideLoadingIndicator() {
        hideWaitingDialog()
    }

    override fun appendChatroom(chatroomMeta: ChatroomManager.ChatroomMeta) {
        // Inserts at position 0, so the most recently added favorite appears at the top; the 0L
        // and null fields are placeholders, because a favorite event carries only id, name, photo
        // and icon.
        favoritesAdapter.addItem(0, Dialog(chatroomMeta.id, ChatroomIndex(chatroomMeta.id, 0L, chatroomMeta.name, null, chatroomMeta.photoUrl, chatroomMeta.iconUrl, null)))

        checkEmptyState()
    }

    override fun removeChatroom(chatroomMeta: ChatroomManager.ChatroomMeta) {
        favoritesAdapter.deleteById(chatroomMeta.id)

        checkEmptyState()
    }

    override fun updateChatroom(chatroomMeta: ChatroomManager.ChatroomMeta) {
        // Builds the Dialog the same way as appendChatroom, and the adapter matches the existing
        // item by chatroom id.
        favoritesAdapter.updateItemById(Dialog(chatroomMeta.id, ChatroomIndex(chatroomMeta.id, 0L, chatroomMeta.name, null, chatroomMeta.photoUrl, chatroomMeta.iconUrl, null)))

        checkEmptyState()
    }

    /**
     * Runs after every add, remove or update, so the empty view appears as soon as the last
     * favorite is removed.
     */
    private fun checkEmptyState() {
        if(favoritesAdapter.itemCount > 0) {
            view.findViewById<DialogsList>(R.id.favoritesList).visibility = View.VISIBLE
            view.findViewById<LinearLayout>(R.id.emptyView).visibility = View.GONE
        } else {
            view.findViewById<DialogsList>(R.id.favoritesList).visibility = View.GONE
            view.findViewById<LinearLayout>(R.id.emptyView).visibility = View.VISIBLE
        }
    }

    override fun openChatroom(chatroomId: String) {
        startActivity(Intent(context, MessagesActivity::class.java).putExtra(MessagesActivity.EXTRA_CHATROOM_ID, chatroomId))
    }

    companion object {
        /**
         * Arguments are set only for a non-null userId, so a null id leaves arguments null and the
         * presenter loads the current user's favorites.
         */
        fun newInstance(userId: String?): Fragment = FavoritesFragment().apply {
            userId?.let {
                arguments = Bundle().apply {
                    putString(EXTRA_USER_ID, it)
                }
            }
        }

        const val EXTRA_USER_ID = "extra_user_id"
    }
}
