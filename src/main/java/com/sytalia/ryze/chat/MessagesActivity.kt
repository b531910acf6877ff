/*
 * Runs the chat screen for a single chatroom: it shows the message list, the input box, the photo
 * attachment flow and the toolbar menu, and sends every user action to MessagesPresenter. The
 * presenter calls back through the MessagesView methods to set the title, switch the loading
 * state, add, update or remove messages, and launch other screens. The mute and favorite flags
 * live in two ViewModel LiveData holders, and each change redraws the options menu. Photo
 * attachment runs in three steps: an option dialog, then a permission request, then an activity
 * result, each tied together by the request codes in the companion object.
 */
package com.sytalia.ryze.chat

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProviders
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v7.app.AlertDialog
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView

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
import com.sytalia.ryze.common.mvp.BaseActivity
import com.sytalia.ryze.common.util.rxbus.RxBus
import com.sytalia.ryze.data.Message
import com.sytalia.ryze.data.User
import com.sytalia.ryze.event.ViewImageEvent
import com.sytalia.ryze.settings.SettingsActivity
import com.sytalia.ryze.thread.ThreadActivity
import com.sytalia.ryze.thread.threads.ThreadsActivity
import com.stfalcon.chatkit.commons.ImageLoader
import com.stfalcon.chatkit.messages.MessageHolders
import com.stfalcon.chatkit.messages.MessageInput
import com.stfalcon.chatkit.messages.MessagesList
import com.stfalcon.chatkit.messages.MessagesListAdapter
import com.stfalcon.chatkit.utils.DateFormatter

import kotlinx.android.synthetic.main.activity_messages.*

class MessagesActivity : BaseActivity<MessagesView,
        MessagesPresenter>(), MessagesView, MessageInput.InputListener, MessageInput.AttachmentsListener {

    // Layout resource id this activity gives to BaseActivity through the overridden getLayout.
    override fun getLayout(): Int = R.layout.activity_messages

    // Codes 1 and 2 tag permission requests and are matched in onRequestPermissionsResult, and
    // codes 3 and 4 tag startActivityForResult and are matched in onActivityResult, so all four
    // must stay distinct.
    companion object {
        const val REQUEST_PERMISSIONS_FOR_TAKING_PHOTO = 1
        const val REQUEST_PERMISSIONS_FOR_PICKING_FROM_ALBUM = 2
        const val REQUEST_IMAGE_CAPTURE = 3
        const val REQUEST_PICK_IMAGE = 4

        /**
         * Intent extra key that createPresenter reads to learn which chatroom to open.
         */
        const val EXTRA_CHATROOM_ID = "extra_chatroom_id"
    }

    // Held through ViewModelProviders so the flag outlives activity recreation, and null means the
    // state is not known yet.
    class MutedFlagViewModel : ViewModel() {
        val muted = MutableLiveData<Boolean>()
    }
    class FavoritedFlagViewModel : ViewModel() {
        val favorited = MutableLiveData<Boolean>()
    }

    private lateinit var mutedModel: MutedFlagViewModel
    private lateinit var favoritedModel: FavoritedFlagViewModel

    private lateinit var imageLoader: ImageLoader

    private var messagesAdapter: MessagesListAdapter<ChatMessage>? = null
    private lateinit var avatarVisitor: UserVisitor

    // Writes go into LiveData, and the observer registered in onCreate redraws the menu, so
    // setting this must happen on the main thread, as LiveData's value setter requires.
    override var muted: Boolean?
        get() = mutedModel.muted.value
        set(value) {
            mutedModel.muted.value = value
        }

    override var favorited: Boolean?
        get() = favoritedModel.favorited.value
        set(value) {
            favoritedModel.favorited.value = value
        }

    override fun setMessageBoxContent(text: String) {
    }

    // A missing chatroom id extra becomes an empty string instead of null, so the presenter always
    // receives a non-null id.
    override fun createPresenter(): MessagesPresenter {
        return MessagesPresenter(
                this,
                intent.getStringExtra(EXTRA_CHATROOM_ID) ?: "")
    }

    // presenter.onCreate runs last, after the image loader, avatar visitor, view models and
    // listeners exist, so any presenter callback such as setupMessagesListWith or appendMessage
    // finds them ready.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val myToolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(myToolbar)
        // Copies the toolbar title into the custom TextView, and the next step hides the built-in
        // title so only the TextView shows it; the setTitle override keeps the two in sync later.
        findViewById<TextView>(R.id.toolbarTitle).text = findViewById<Toolbar>(R.id.toolbar).title

        supportActionBar?.setDisplayShowTitleEnabled(false);

        // The Up arrow appears only when neither build flag is set.
        if (!Constants.TOKYO_SYTALIA && !Constants.TTIH_SYTALIA) {
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }

        supportActionBar?.setDisplayShowHomeEnabled(true)

        this.imageLoader = com.sytalia.ryze.chatkit.ImageLoader(this)
        this.avatarVisitor = AvatarVisitor(resources)

        // Each change of the flag calls invalidateOptionsMenu, which leads to onPrepareOptionsMenu
        // reading muted and favorited again.
        mutedModel = ViewModelProviders.of(this).get(MutedFlagViewModel::class.java)
        mutedModel.muted.observe(this, Observer { invalidateOptionsMenu() })

        favoritedModel = ViewModelProviders.of(this).get(FavoritedFlagViewModel::class.java)
        favoritedModel.favorited.observe(this, Observer { invalidateOptionsMenu() })

        inviteFriendContainer.setOnClickListener {
            this.presenter.shareAppLink()
        }

        input.setInputListener(this)
        input.setAttachmentsListener(this)

        presenter.onCreate()
    }

    // Menus stack up: either build flag adds menu_messages_tokyo, otherwise menu_messages_sytalia
    // is added, and menu_messages is always added after them.
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {

        if (Constants.TOKYO_SYTALIA) {
            menuInflater.inflate(R.menu.menu_messages_tokyo, menu)
        } else if (Constants.TTIH_SYTALIA) {
            menuInflater.inflate(R.menu.menu_messages_tokyo, menu)
        }

        if (!Constants.TOKYO_SYTALIA && !Constants.TTIH_SYTALIA) {
            menuInflater.inflate(R.menu.menu_messages_sytalia, menu)
        }

        menuInflater.inflate(R.menu.menu_messages, menu)

        return super.onCreateOptionsMenu(menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // While the flag is null the item is disabled and keeps its XML title, because the when's
        // null branch does nothing; true shows the "unmute" text and false shows the "mute" text.
        menu?.findItem(R.id.menu_mute)?.isEnabled = muted != null
        when (muted) {
            true -> menu?.findItem(R.id.menu_mute)?.title = getString(R.string.menu_unmute)
            false -> menu?.findItem(R.id.menu_mute)?.title = getString(R.string.menu_mute)
            null -> {}
        }

        menu?.findItem(R.id.menu_favorite)?.isEnabled = favorited != null
        when (favorited) {
            true -> menu?.findItem(R.id.menu_favorite)?.title = getString(R.string.menu_unfavorite)
            false -> menu?.findItem(R.id.menu_favorite)?.title = getString(R.string.menu_favorite)
            null -> {}
        }

        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            R.id.menu_threads -> {
                presenter.showThreads()
                true
            }
            R.id.menu_profile -> {
                presenter.showUserProfile()
                true
            }
            R.id.menu_mute -> {
                // A null flag matches the empty branch, so nothing happens, and the item is disabled
                // in that state anyway.
                when (muted) {
                    true -> presenter.unmute()
                    false -> presenter.mute()
                    null -> {}
                }
                true
            }
            R.id.menu_favorite -> {
                when (favorited) {
                    true -> presenter.unfavorite()
                    false -> presenter.favorite()
                    null -> {}
                }
                true
            }
            R.id.menu_cities -> {
                presenter.showPlayStore()
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    // The presenter is torn down after the framework's own destroy handling.
    override fun onDestroy() {
        super.onDestroy()
        presenter.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // A capture result carries no intent data here, so only RESULT_OK is checked before
            // the presenter handles the image.
            REQUEST_IMAGE_CAPTURE -> {
                if (resultCode == Activity.RESULT_OK) {
                    presenter.processCapturedImage()
                }
            }
            REQUEST_PICK_IMAGE -> {
                // A picked image needs both RESULT_OK and a non-null intent, because the content
                // URI comes from data.data.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    presenter.processPickedImage(data.data)
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    // Keeps the custom toolbar TextView matching the activity title, since the built-in title is
    // hidden in onCreate.
    override fun setTitle(title: CharSequence?) {
        super.setTitle(title)
        findViewById<TextView>(R.id.toolbarTitle).text = title
    }

    override fun setChatroomTitle(title: String) {
        setTitle(title)
    }

    // Shows the progress bar and hides the content together; each visibility is changed only if it
    // differs, and hideLoadingIndicator does the reverse.
    override fun showLoadingIndicator() {
        if (progressBar.visibility != View.VISIBLE) {
            progressBar.visibility = View.VISIBLE
        }

        if (content.visibility != View.GONE) {
            content.visibility = View.GONE
        }
    }

    override fun hideLoadingIndicator() {
        if (progressBar.visibility != View.GONE) {
            progressBar.visibility = View.GONE
        }

        if (content.visibility != View.VISIBLE) {
            content.visibility = View.VISIBLE
        }
    }

    override fun showError(title: String, message: String, fatal: Boolean) {
        // The button index is ignored, so any button closes the dialog and finishes the activity
        // only when fatal is true.
        showErrorDialog(this@MessagesActivity, title, message, DialogInterface.OnClickListener { _, which ->
            if (fatal) {
                finish()
            }
        })
    }

    // Text is trimmed before sending, and returning true tells MessageInput the input was
    // accepted, so it clears the box.
    override fun onSubmit(input: CharSequence?): Boolean {
        this.presenter.sendMessage(input.toString().trim())
        return true
    }

    override fun onAddAttachments() {
        showPickPhotoDialog()
    }

    // The adapter is keyed to sender.key, so messages whose author id matches are drawn with the
    // outcoming holders and all others with the incoming ones.
    override fun setupMessagesListWith(sender: User) {
        val messageHolders = MessageHolders()
        messageHolders.setIncomingTextConfig(IncomingTextMessageViewHolder::class.java, R.layout.layout_item_incoming_text_message)
        messageHolders.setIncomingImageConfig(IncomingImageMessageViewHolder::class.java, R.layout.layout_item_incoming_image_message)
        messageHolders.setOutcomingTextConfig(OutcomingTextMessageViewHolder::class.java, R.layout.layout_item_outcoming_text_message)
        messageHolders.setOutcomingImageConfig(OutcomingImageMessageViewHolder::class.java, R.layout.layout_item_outcoming_image_message)

        // Until this runs, messagesAdapter is null, and the append, update and remove methods
        // silently do nothing.
        this.messagesAdapter = MessagesListAdapter<ChatMessage>(
                sender.key, messageHolders, this.imageLoader)

        this.messagesAdapter?.setDateHeadersFormatter { date -> DateFormatter.format(date, "yyyy/MM/dd") }
        this.messagesAdapter?.setOnMessageLongClickListener(object : MessagesListAdapter.OnMessageLongClickListener<ChatMessage> {
            override fun onMessageLongClick(message: ChatMessage) {
                presenter.showMessageContextMenu(message.message)
            }
        })

        // A tap posts a ViewImageEvent only for messages with an image URL; plain text messages
        // are ignored.
        this.messagesAdapter?.setOnMessageClickListener {
            it?.let {
                it.imageUrl?.let {
                    RxBus.default.post(ViewImageEvent(it))
                }
            }
        }

        // The page and item counts are not passed on, so presenter.loadMoreMessages alone decides
        // what to fetch next.
        this.messagesAdapter?.setLoadMoreListener(object : MessagesListAdapter.OnLoadMoreListener {
            override fun onLoadMore(page: Int, totalItemsCount: Int) {
                presenter.loadMoreMessages()
            }
        })

        messagesList.setAdapter(messagesAdapter)
    }

    // Messages without a speaker are dropped. When toTheEnd is true the message goes to the older
    // end, as used for paged history; otherwise it goes to the newest position and the list
    // scrolls to it.
    override fun appendMessage(message: Message, toTheEnd: Boolean) {
        message.speaker?.let {
            val chatUser = ChatUserImpl(it)
            chatUser.accept(avatarVisitor)
            if (toTheEnd) {
                this.messagesAdapter?.addToEnd(listOf<ChatMessage>(ChatMessage(message, chatUser)), true)
            } else {
                this.messagesAdapter?.addToStart(ChatMessage(message, chatUser), true)
            }
        }
    }

    // Always adds at the newest position, the same as calling the two-argument overload with
    // toTheEnd false.
    override fun appendMessage(message: Message) {
        message.speaker?.let {
            val chatUser = ChatUserImpl(it)
            chatUser.accept(avatarVisitor)
            this.messagesAdapter?.addToStart(ChatMessage(message, chatUser), true)
        }
    }

    // Removal matches on message.key, so it must be the same id the ChatMessage wrapper reports.
    override fun removeMessage(message: Message) {
        this.messagesAdapter?.deleteById(message.key)
    }

    // The replacement item is built fresh with an avatar, like an appended one, and a message
    // without a speaker is not updated.
    override fun updateMessage(message: Message) {
        message.speaker?.let {
            val chatUser = ChatUserImpl(it)
            chatUser.accept(avatarVisitor)
            this.messagesAdapter?.update(ChatMessage(message, chatUser))
        }
    }

    override fun showPickPhotoDialog() {
        val builder = AlertDialog.Builder(this)
        // The choice index maps to the order of the photo_options array: 0 takes a photo, 1 picks
        // from the album, and any other index does nothing.
        builder.setItems(resources.getStringArray(R.array.photo_options), DialogInterface.OnClickListener { dialog, which ->
            when (which) {
                0 -> presenter.chooseTakePhoto()
                1 -> presenter.choosePickFromAlbum()
            }
        })
        builder.create().show()
    }

    override fun showDialog(dialog: Dialog) {
        dialog.show()
    }

    // Taking a photo asks for the camera and storage, picking from the album for storage only, as
    // the presenter checks; the request code tells their results apart.
    override fun requestPermissionsForTakingPhoto() {
        ActivityCompat.requestPermissions(
                this, arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                REQUEST_PERMISSIONS_FOR_TAKING_PHOTO)
    }

    override fun requestPermissionsForPickingFromAlbum() {
        ActivityCompat.requestPermissions(
                this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                REQUEST_PERMISSIONS_FOR_PICKING_FROM_ALBUM)
    }

    // The return inside forEach is a non-local return that leaves this whole method, so one denied
    // permission skips the presenter call, and a result without one entry per requested permission
    // is ignored.
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            REQUEST_PERMISSIONS_FOR_TAKING_PHOTO -> {
                if (grantResults.size == 2) {
                    grantResults.forEach{
                        if (it != PackageManager.PERMISSION_GRANTED) {
                            return
                        }
                    }
                    presenter.takePhoto()
                }
            }
            REQUEST_PERMISSIONS_FOR_PICKING_FROM_ALBUM -> {
                if (grantResults.size == 1) {
                    grantResults.forEach{
                        if (it != PackageManager.PERMISSION_GRANTED) {
                            return
                        }
                    }
                    presenter.pickFromAlbum()
                }
            }
            else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    // Intents for these launches are built by the presenter; this activity only attaches the
    // request code that onActivityResult matches on.
    override fun startCameraForResult(intent: Intent) {
        startActivityForResult(intent, REQUEST_IMAGE_CAPTURE)
    }

    override fun startPhotoPickerForResult(intent: Intent) {
        startActivityForResult(intent, REQUEST_PICK_IMAGE)
    }

    // Share, image, URL and profile intents come complete from the presenter and are started
    // without any result.
    override fun startShareApp(intent: Intent) {
        startActivity(intent)
    }

    override fun startViewImage(intent: Intent) {
        startActivity(intent)
    }

    override fun startViewUrl(intent: Intent) {
        startActivity(intent)
    }

    // The thread screen receives the message id under ThreadActivity's extra key.
    override fun startViewThread(messageId: String) {
        val intent = Intent(this@MessagesActivity, ThreadActivity::class.java)
        intent.putExtra(ThreadActivity.EXTRA_MESSAGE_ID, messageId)
        startActivity(intent)
    }

    override fun showUserProfile() {
        startActivity(Intent(this@MessagesActivity, SettingsActivity::class.java))
    }

    override fun showThreads(user: User) {
        val intent = Intent(this@MessagesActivity, ThreadsActivity::class.java)
        intent.putExtra(ThreadsActivity.EXTRA_USER_ID, user.key)
        startActivity(intent)
    }

    override fun startViewProfile(intent: Intent) {
        startActivity(intent)
    }

    // Opens the URI stored in the play_store string resource with a generic ACTION_VIEW intent, so
    // any app that handles that URI can open it.
    override fun startPlayStore() {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(getString(R.string.play_store));
        startActivity(intent);
    }
}
