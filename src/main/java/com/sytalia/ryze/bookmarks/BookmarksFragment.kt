/*
 * Shows a list of messages in a chat-style view and sends user actions either to the presenter or
 * to other screens. When the view is created, the image loader and avatar visitor are built first.
 * The list adapter is then set up for the presenter's current user, and only after that is the
 * presenter asked to load messages. The presenter pushes results back through append, update and
 * remove, and each of these rechecks whether the list or the empty view is shown.
 */
package com.sytalia.ryze.bookmarks

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.View
import com.sytalia.ryze.Constants
import com.sytalia.ryze.R
import com.sytalia.ryze.chatkit.ChatMessage
import com.sytalia.ryze.chatkit.ChatUserImpl
import com.sytalia.ryze.chatkit.UserVisitor
import com.sytalia.ryze.chatkit.avatar.AvatarVisitor
import com.sytalia.ryze.chatkit.holders.IncomingImageMessageViewHolder
import com.sytalia.ryze.chatkit.holders.IncomingTextMessageViewHolder
import com.sytalia.ryze.chatkit.holders.OutcomingImageMessageViewHolder
import com.sytalia.ryze.chatkit.holders.OutcomingTextMessageViewHolder
import com.sytalia.ryze.common.mvp.BaseFragment
import com.sytalia.ryze.common.util.rxbus.RxBus
import com.sytalia.ryze.data.Message
import com.sytalia.ryze.data.User
import com.sytalia.ryze.event.ViewImageEvent
import com.sytalia.ryze.profile.ProfileActivity
import com.sytalia.ryze.thread.threads.ThreadsActivity
import com.sytalia.ryze.viewer.ImageViewerActivity
import com.stfalcon.chatkit.commons.ImageLoader
import com.stfalcon.chatkit.messages.MessageHolders
import com.stfalcon.chatkit.messages.MessagesList
import com.stfalcon.chatkit.messages.MessagesListAdapter
import com.stfalcon.chatkit.utils.DateFormatter
import kotlinx.android.synthetic.main.fragment_bookmarks.*

class BookmarksFragment : BaseFragment<BookmarksView, BookmarksPresenter>(), BookmarksView {
    private lateinit var avatarVisitor: UserVisitor

    private lateinit var messagesAdapter: MessagesListAdapter<ChatMessage>

    private lateinit var imageLoader: ImageLoader

    override fun showLoadingIndicator() {
        // The `!!` throws if the fragment is not attached to a context.
        showWaitingDialog(context!!, "")
    }

    override fun hideLoadingIndicator() {
        hideWaitingDialog()
    }

    override fun showDialog(dialog: Dialog) {
        dialog.show()
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both lateinit fields must be set before `setUpMessagesList`, because the adapter is
        // built with `imageLoader`. Reading it earlier would throw
        // `UninitializedPropertyAccessException`.
        imageLoader = com.sytalia.ryze.chatkit.ImageLoader(context!!)
        avatarVisitor = AvatarVisitor(resources)

        setUpMessagesList(presenter.currentUser)

        // Loading runs after the adapter exists, so any message the presenter appends has
        // somewhere to go.
        presenter.loadMessages()
    }

    override fun getLayout() = R.layout.fragment_bookmarks

    private fun setUpMessagesList(user: User) {
        val holdersConfig = MessageHolders()
        holdersConfig.setIncomingTextConfig(IncomingTextMessageViewHolder::class.java, R.layout.layout_item_incoming_text_message)
        holdersConfig.setIncomingImageConfig(IncomingImageMessageViewHolder::class.java, R.layout.layout_item_incoming_image_message)
        holdersConfig.setOutcomingTextConfig(OutcomingTextMessageViewHolder::class.java, R.layout.layout_item_outcoming_text_message)
        holdersConfig.setOutcomingImageConfig(OutcomingImageMessageViewHolder::class.java, R.layout.layout_item_outcoming_image_message)

        // In chatkit the first argument is the sender id. Messages whose user id matches
        // `user.key` use the outcoming holders, and all others use the incoming ones.
        messagesAdapter = MessagesListAdapter<ChatMessage>(user.key, holdersConfig, imageLoader)
        messagesAdapter.setDateHeadersFormatter { date ->
            DateFormatter.format(date, Constants.DATE_HEADER_FORMAT)
        }
        // The presenter receives the wrapped `Message` rather than the `ChatMessage`, so it works
        // with the data model.
        messagesAdapter.setOnMessageLongClickListener {
            presenter.showMessageContextMenu(it.message)
        }
        // A click does nothing unless the message has an image URL. When it does, the URL is
        // posted as an event on the RxBus instead of opening the viewer here.
        messagesAdapter.setOnMessageClickListener {
            it?.imageUrl?.let {
                RxBus.default.post(ViewImageEvent(it))
            }
        }

        messagesList.setAdapter(messagesAdapter)
    }

    override fun removeMessage(message: Message) {
        messagesAdapter.deleteById(message.key)
        checkEmptyState()
    }

    override fun updateMessage(message: Message) {
        // A message with no speaker is never added or updated, but the empty-state check still
        // runs.
        message.speaker?.let {
            val user = ChatUserImpl(it)
            user.accept(avatarVisitor)
            messagesAdapter.update(ChatMessage(message, user))
        }
        checkEmptyState()
    }

    override fun appendMessage(message: Message) {
        message.speaker?.let {
            val user = ChatUserImpl(it)
            user.accept(avatarVisitor)
            // The `true` makes chatkit scroll to the newly added item.
            messagesAdapter.addToStart(ChatMessage(message, user), true)
        }
        checkEmptyState()
    }

    // The check relies only on the adapter's item count. For example, if removing a message brings
    // the count to 0, the list is hidden and `emptyView` is shown.
    private fun checkEmptyState() {
        if (messagesAdapter.itemCount > 0) {
            messagesList.visibility = View.VISIBLE
            emptyView.visibility = View.GONE
        } else {
            messagesList.visibility = View.GONE
            emptyView.visibility = View.VISIBLE
        }
    }

    override fun startViewImage(imageUrl: String) {
        val intent = Intent(context, ImageViewerActivity::class.java)
        intent.putExtra(ImageViewerActivity.EXTRA_IMAGE_URL, imageUrl)
        startActivity(intent)
    }

    override fun startViewUrl(url: String) {
        // The system picks the app that handles the parsed URI. If no activity can handle it,
        // `startActivity` throws `ActivityNotFoundException`.
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(url)
        startActivity(intent)
    }

    override fun startViewThread(messageId: String) {
        startActivity(Intent(context, ThreadsActivity::class.java))
    }

    override fun startViewProfile(userId: String) {
        val intent = Intent(context, ProfileActivity::class.java)
        intent.putExtra(ProfileActivity.EXTRA_USER_ID, userId)
        startActivity(intent)
    }

    // The presenter is built from the fragment's context, so this needs the fragment to be
    // attached.
    override fun createPresenter() = BookmarksPresenter(context!!)

    companion object {
        fun newInstance(): Fragment = BookmarksFragment()
    }
}
