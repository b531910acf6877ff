/*
 * Shows one discussion thread: a single original message at the top and a list of replies below
 * it, with an input box for sending text or photo replies. A ThreadPresenter drives the screen. It
 * calls setUp to build both list adapters, and it pushes messages in through the append, update
 * and remove callbacks. It also reports the follow state through prepareOptionsMenu. User actions
 * such as submitting text, picking an attachment, toggling follow or answering a permission or
 * activity result are passed back to the presenter. Photo attachments run through numbered
 * permission requests and activity results that must stay matched between the request and result
 * handlers.
 */
package com.sytalia.ryze.thread

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.RelativeLayout

import com.sytalia.ryze.Constants
import com.sytalia.ryze.R
import com.sytalia.ryze.RyzeApplication
import com.sytalia.ryze.chatkit.ChatMessage
import com.sytalia.ryze.chatkit.ChatUserImpl
import com.sytalia.ryze.chatkit.UserVisitor
import com.sytalia.ryze.chatkit.avatar.AvatarVisitor
import com.sytalia.ryze.common.mvp.BaseActivity
import com.sytalia.ryze.common.util.rxbus.RxBus
import com.sytalia.ryze.data.Message
import com.sytalia.ryze.data.User
import com.sytalia.ryze.event.ViewImageEvent
import com.sytalia.ryze.thread.holders.OriginalMsgIncomingImageMessageViewHolder
import com.sytalia.ryze.thread.holders.OriginalMsgIncomingTextMessageViewHolder
import com.sytalia.ryze.thread.holders.ThreadIncomingImageMessageViewHolder
import com.sytalia.ryze.thread.holders.ThreadIncomingTextMessageViewHolder
import com.sytalia.ryze.thread.holders.ThreadOutcomingImageMessageViewHolder
import com.sytalia.ryze.thread.holders.ThreadOutcomingTextMessageViewHolder
import com.stfalcon.chatkit.commons.ImageLoader
import com.stfalcon.chatkit.messages.MessageHolders
import com.stfalcon.chatkit.messages.MessageInput
import com.stfalcon.chatkit.messages.MessagesList
import com.stfalcon.chatkit.messages.MessagesListAdapter
import com.stfalcon.chatkit.utils.DateFormatter

import javax.inject.Inject

/**
 * Acts as the view for ThreadPresenter and also listens for text submission and attachment taps
 * from the MessageInput widget.
 */
class ThreadActivity : BaseActivity<ThreadView, ThreadPresenter>(), ThreadView,
        MessageInput.InputListener, MessageInput.AttachmentsListener {

    companion object {
        /**
         * Intent extra holding the key of the thread's original message; onCreate cannot load
         * anything without it.
         */
        val EXTRA_MESSAGE_ID = "extra_message_id"
    }

    /**
     * Filled by the injection in the init block, so it is already set before setUp passes it to
     * both adapters.
     */
    @Inject
    lateinit var imageLoader: ImageLoader
    /**
     * Built in setUp; stays null until then, and every use goes through ?. so calls before setUp
     * do nothing.
     */
    private var repliesAdapter: MessagesListAdapter<ChatMessage>? = null
    /**
     * Adapter for the single original message; it is configured in setUp the same way as the
     * replies adapter.
     */
    private var originMessageAdapter: MessagesListAdapter<ChatMessage>? = null
    /**
     * Reversed vertical layout, so position 0 is the newest reply drawn at the bottom;
     * appendMessage scrolls to position 0 to show it.
     */
    private var layoutManager: RecyclerView.LayoutManager? = null
    private lateinit var avatarVisitor: UserVisitor
    /**
     * Set only when the intent carries the extra; reading it after a failed onCreate would throw
     * because it is lateinit.
     */
    lateinit var messageId: String
    /**
     * Cached follow state from the presenter; it decides both the menu title and whether a tap
     * calls follow or unfollow.
     */
    private var isFollowing: Boolean = false
    /**
     * Starts true so the follow item stays disabled until prepareOptionsMenu delivers the real
     * state.
     */
    private var updatingOptionsMenu: Boolean = true

    init {
        // Injection runs at construction time, before onCreate, so imageLoader is available to any
        // later call.
        RyzeApplication.appComponent.inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        val title = getString(R.string.title_thread)
        setThreadTitle(title)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        avatarVisitor = AvatarVisitor(resources)

        // Initialize the replies list
        findViewById<MessagesList>(R.id.messagesList).setAdapter(repliesAdapter)
        layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, true)
        (layoutManager as LinearLayoutManager).stackFromEnd = true
        findViewById<MessagesList>(R.id.messagesList).setLayoutManager(layoutManager)
        findViewById<MessageInput>(R.id.input).setInputListener(this)
        findViewById<MessageInput>(R.id.input).setAttachmentsListener(this)

        // Initialize thread message list
        findViewById<MessagesList>(R.id.threadMessage).setAdapter(originMessageAdapter)

        // A missing extra shows an error dialog that closes the activity, instead of loading a
        // thread with no id.
        val extraMessageId: String? = intent.getStringExtra(EXTRA_MESSAGE_ID)
        if (extraMessageId != null) {
            messageId = extraMessageId
            presenter.loadThread(messageId)
        } else {
            showError("", getString(R.string.unable_to_join_thread), true)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_thread, menu)
        return true
    }

    /**
     * Stores the state and clears updatingOptionsMenu before invalidating, so that the
     * onPrepareOptionsMenu call which follows takes the enabled branch.
     */
    override fun prepareOptionsMenu(isFollowing: Boolean) {
        this.isFollowing = isFollowing
        updatingOptionsMenu = false
        invalidateOptionsMenu()
    }

    /**
     * While updatingOptionsMenu is true the item is only disabled; after that it reads "unfollow"
     * when following, "follow" otherwise, and is enabled.
     */
    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        if (updatingOptionsMenu) {
            menu?.findItem(R.id.menu_follow_thread)?.setEnabled(false)
        } else {
            val item = menu?.findItem(R.id.menu_follow_thread)
            if (isFollowing) {
                item?.setTitle(R.string.menu_unfollow)
            } else {
                item?.setTitle(R.string.menu_follow)
            }
            item?.setEnabled(true)
        }
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean = when (item?.itemId) {
        R.id.menu_follow_thread -> {
            // The action depends on the cached isFollowing, so the presenter must call
            // prepareOptionsMenu again after each change to keep the title and the action in step.
            if (isFollowing) presenter.unfollow(messageId) else presenter.follow(messageId)
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    override fun setUp(sender: User) {
        // Set up reply list adapter
        val replyMessageHolder = MessageHolders()
        replyMessageHolder.setIncomingTextConfig(
                ThreadIncomingTextMessageViewHolder::class.java,
                R.layout.layout_item_incoming_text_message)
        replyMessageHolder.setIncomingImageConfig(
                ThreadIncomingImageMessageViewHolder::class.java,
                R.layout.layout_item_incoming_image_message)
        replyMessageHolder.setOutcomingTextConfig(
                ThreadOutcomingTextMessageViewHolder::class.java,
                R.layout.layout_item_outcoming_text_message)
        replyMessageHolder.setOutcomingImageConfig(
                ThreadOutcomingImageMessageViewHolder::class.java,
                R.layout.layout_item_outcoming_image_message)


        // The adapter compares each message's author with sender.key to pick incoming or outgoing
        // holders, so replies by this user get the outgoing layouts.
        repliesAdapter = MessagesListAdapter(sender.key, replyMessageHolder, imageLoader)
        // A long press hands the wrapped Message to the presenter to build a context menu.
        repliesAdapter?.setOnMessageLongClickListener { message ->
            presenter.showMessageContextMenu(message.message)
        }
        // Only image messages have an imageUrl; tapping one posts a ViewImageEvent on the RxBus,
        // and taps on text messages do nothing.
        repliesAdapter?.setOnMessageClickListener { message ->
            if (message != null) {
                val imageUrl = message.imageUrl
                if (imageUrl != null) {
                    RxBus.default.post(ViewImageEvent(imageUrl))
                }
            }
        }
        // Date separators between replies are formatted as year/month/day, for example 2020/01/31.
        repliesAdapter?.setDateHeadersFormatter { DateFormatter.format(it, Constants.DATE_HEADER_FORMAT) }

        // Set up thread message adapter
        val threadMessageHolder = MessageHolders()
        threadMessageHolder.setIncomingTextConfig(
                OriginalMsgIncomingTextMessageViewHolder::class.java,
                R.layout.layout_item_incoming_text_message)
        threadMessageHolder.setIncomingImageConfig(
                OriginalMsgIncomingImageMessageViewHolder::class.java,
                R.layout.layout_item_incoming_image_message)
        // Outgoing slots reuse the incoming holder and layout, so the original message looks the
        // same whether or not the current user wrote it.
        threadMessageHolder.setOutcomingTextConfig(
                OriginalMsgIncomingTextMessageViewHolder::class.java,
                R.layout.layout_item_incoming_text_message)
        threadMessageHolder.setOutcomingImageConfig(
                OriginalMsgIncomingImageMessageViewHolder::class.java,
                R.layout.layout_item_incoming_image_message)

        // Uses the same sender key as the replies adapter, although its holders render both
        // directions alike.
        originMessageAdapter = MessagesListAdapter(sender.key, threadMessageHolder, imageLoader)
        originMessageAdapter?.setDateHeadersFormatter { DateFormatter.format(it, Constants.DATE_HEADER_FORMAT) }
        originMessageAdapter?.setOnMessageClickListener { message ->
            if (message != null) {
                val imageUrl = message.imageUrl
                if (imageUrl != null) {
                    RxBus.default.post(ViewImageEvent(imageUrl))
                }
            }
        }
    }

    override fun setThreadTitle(title: String) {
        setTitle(title)
    }

    override fun appendThreadMessage(message: Message) {
        // A message without a speaker is skipped silently, because ChatMessage needs a user; the
        // same rule holds for every append and update below.
        message.speaker?.let {
            val user = ChatUserImpl(it)
            // The visitor gives the chat user its avatar before the message is built.
            user.accept(avatarVisitor)
            // Passing false adds the message without scrolling; the header list holds the original
            // message rather than a growing conversation.
            originMessageAdapter?.addToStart(ChatMessage(message, user), false)
        }
    }

    override fun removeThreadMessage(message: Message) {
        // Removal goes by message key, so the key must match the id used when the message was
        // added.
        originMessageAdapter?.deleteById(message.key)
    }

    override fun updateThreadMessage(message: Message) {
        message.speaker?.let {
            val user = ChatUserImpl(it)
            user.accept(avatarVisitor)
            originMessageAdapter?.update(ChatMessage(message, user))
        }
    }

    override fun getLayout(): Int = R.layout.activity_thread

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun createPresenter(): ThreadPresenter {
        return ThreadPresenter(this)
    }

    override fun appendMessage(reply: Message) {
        reply.speaker?.let {
            val user = ChatUserImpl(it)
            user.accept(avatarVisitor)
            // Passing true, then scrolling the reversed layout to 0, keeps a newly added reply in
            // view at the bottom.
            repliesAdapter?.addToStart(ChatMessage(reply, user), true)
            layoutManager?.scrollToPosition(0)
        }
    }

    override fun removeMessage(reply: Message) {
        repliesAdapter?.deleteById(reply.key)
    }

    override fun updateMessage(reply: Message) {
        reply.speaker?.let {
            val user = ChatUserImpl(it)
            user.accept(avatarVisitor)
            repliesAdapter?.update(ChatMessage(reply, user))
        }
    }

    override fun showError(title: String, message: String, finish: Boolean) {
        // The activity closes only when finish is true and the user presses the dialog's button.
        showErrorDialog(this, title, message, DialogInterface.OnClickListener { dialog, which ->
            if (finish) {
                this@ThreadActivity.finish()
            }
        })
    }

    /**
     * Hides the input box and replies while loading. Each view is changed only if it is not
     * already in the target state, and the original message list is left as it is.
     */
    override fun showLoadingIndicator() {
        if (findViewById<View>(R.id.progressBar).visibility != View.VISIBLE) {
            findViewById<View>(R.id.progressBar).visibility = View.VISIBLE
        }
        if (findViewById<RelativeLayout>(R.id.messageBox).visibility != View.GONE) {
            findViewById<RelativeLayout>(R.id.messageBox).visibility = View.GONE
        }
        if (findViewById<MessagesList>(R.id.messagesList).visibility != View.GONE) {
            findViewById<MessagesList>(R.id.messagesList).visibility = View.GONE
        }
    }

    /**
     * Reverses showLoadingIndicator, again changing only views that differ from the target state.
     */
    override fun hideLoadingIndicator() {
        if (findViewById<View>(R.id.progressBar).visibility != View.GONE) {
            findViewById<View>(R.id.progressBar).visibility = View.GONE
        }
        if (findViewById<RelativeLayout>(R.id.messageBox).visibility != View.VISIBLE) {
            findViewById<RelativeLayout>(R.id.messageBox).visibility = View.VISIBLE
        }
        if (findViewById<MessagesList>(R.id.messagesList).visibility != View.VISIBLE) {
            findViewById<MessagesList>(R.id.messagesList).visibility = View.VISIBLE
        }
    }

    override fun requestPermissionsForTakingPhoto() {
        // Request code 1 must match the branch in onRequestPermissionsResult that restarts the
        // camera flow.
        ActivityCompat.requestPermissions(this,
                arrayOf(android.Manifest.permission.CAMERA,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE),
                1)
    }

    override fun requestPermissionsForPickingFromAlbum() {
        // Asks only for storage, which is all the presenter checks for picking, with code 2 so that
        // the result resumes album picking.
        ActivityCompat.requestPermissions(this,
                arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE),
                2)
    }

    override fun startCameraForResult(intent: Intent) {
        // Codes 3 and 4 are the camera and picker branches in onActivityResult.
        startActivityForResult(intent, 3)
    }

    override fun startPhotoPickerForResult(intent: Intent) {
        startActivityForResult(intent, 4)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            1 -> {
                // An interrupted request can return an empty array; anything but exactly two
                // results, both granted, ends quietly without calling the presenter.
                if (grantResults.size != 2) {
                    return
                }
                for (i in grantResults.indices) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        return
                    }
                }
                // With permission granted the presenter is asked again, so it can now launch the
                // camera.
                presenter.startTakePhoto()
            }
            2 -> {
                if (grantResults.size != 1) {
                    return
                }
                for (i in grantResults.indices) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        return
                    }
                }
                presenter.startPickFromAlbum()
            }
            else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            3 -> {
                // The camera result reads nothing from data; the presenter handles the captured
                // image on its own.
                if (resultCode == Activity.RESULT_OK) {
                    presenter.processCapturedImage()
                }
            }
            4 -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // The picked image's Uri comes from the returned intent and is handed to the
                    // presenter as is.
                    val imageUri = data.data
                    presenter.processPickedImage(imageUri)
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * InputListener
     */
    override fun onSubmit(input: CharSequence?): Boolean {
        // Surrounding whitespace is trimmed before sending; returning true tells MessageInput the
        // submission was accepted, so it clears the field.
        presenter.send(input.toString().trim())
        return true
    }

    /**
     * AttachmentsListener
     */
    override fun onAddAttachments() {
        // The attachment button always opens the chooser; permissions are dealt with later,
        // through the presenter.
        showPickPhotoDialog()
    }

    override fun showPickPhotoDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setItems(resources.getStringArray(R.array.photo_options),
                DialogInterface.OnClickListener { dialog, which ->
                    when (which) {
                        // The positions must follow the order of R.array.photo_options: 0 takes a
                        // photo, 1 picks from the album, and any other index is ignored.
                        0 -> presenter.startTakePhoto()
                        1 -> presenter.startPickFromAlbum()
                    }
                })
        builder.create().show()
    }

    override fun showDialog(dialog: Dialog) {
        // The presenter builds the dialog, for example the context menu from a long press, and the
        // activity only shows it.
        dialog.show()
    }

    override fun viewImage(intent: Intent) {
        // The presenter builds these intents, and the activity only starts them.
        startActivity(intent)
    }

    override fun viewUrl(intent: Intent) {
        startActivity(intent)
    }

    override fun startViewProfile(intent: Intent) {
        startActivity(intent)
    }
}
