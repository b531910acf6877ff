/*
 * Shows the messages liked by the current user and handles what the user does with them.
 * loadMessages subscribes to the likes stream and passes each add, remove or change on to the
 * attached BookmarksView, and it also listens on the app-wide RxBus for image, URL and thread
 * events. A long press goes through showMessageContextMenu, which builds a menu whose items depend
 * on whether the current user wrote the message. Both loadMessages and detachView work on the one
 * subscription field, so loadMessages is meant to run after a view is attached.
 */
package com.sytalia.ryze.bookmarks

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.support.v7.app.AlertDialog

import com.sytalia.ryze.R
import com.sytalia.ryze.RyzeApplication
import com.sytalia.ryze.common.mvp.BasePresenter
import com.sytalia.ryze.common.util.rxbus.RxBus
import com.sytalia.ryze.data.Message
import com.sytalia.ryze.data.User
import com.sytalia.ryze.event.ViewImageEvent
import com.sytalia.ryze.event.ViewThreadEvent
import com.sytalia.ryze.event.ViewUrlEvent
import com.sytalia.ryze.model.ChatManager
import com.sytalia.ryze.model.Operation
import com.sytalia.ryze.model.UserManager
import com.sytalia.ryze.util.contains

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import javax.inject.Inject

import kotlin.math.abs

import timber.log.Timber

class BookmarksPresenter(private val context: Context) : BasePresenter<BookmarksView>() {

    @Inject
    lateinit var chatManager: ChatManager

    @Inject
    lateinit var userManager: UserManager

    /**
     * Read once at construction. The menu builders compare against userManager.currentUser again
     * instead of this value.
     */
    val currentUser: User

    /**
     * Holds the likes stream and the three bus subscriptions together, so one dispose call stops
     * all four.
     */
    private var subscription: CompositeDisposable? = null

    init {
        // Injection must come before the next line, because reading a lateinit userManager that
        // has not been set throws.
        RyzeApplication.appComponent.inject(this)
        currentUser = userManager.currentUser
    }

    fun loadMessages() {
        // Disposing the old subscriptions first means repeated calls do not add rows twice or
        // handle each bus event twice.
        subscription?.dispose()
        subscription = CompositeDisposable()

        // Work runs on the io scheduler and results come back on the main thread, because each
        // handler touches the view. Any operation, even one that is skipped, hides the loading
        // indicator.
        subscription?.add(chatManager.listenToLikesOf(currentUser.key)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { operation ->
                    getView()?.hideLoadingIndicator()

                    // Skip messages with no text, image or video; a removal never added a row
                    // that it could wrongly keep, so it is always passed on.
                    if (operation !is Operation.Remove && operation.value.text.isNullOrBlank() && operation.value.imageUrl.isNullOrBlank() && operation.value.videoUrl.isNullOrBlank())
                        return@subscribe

                    when (operation){
                        is Operation.Add -> {
                            getView()?.appendMessage(operation.value)
                        }
                        is Operation.Remove -> {
                            getView()?.removeMessage(operation.value)
                        }
                        is Operation.Change -> {
                            getView()?.updateMessage(operation.value)
                        }
                    }
                })

        // The image item in the image menu posts a ViewImageEvent, which comes back through this
        // subscription and opens the viewer.
        subscription?.add(RxBus.default.bus.ofType(ViewImageEvent::class.java).subscribe { onReceiveViewImageEvent(it) })
        subscription?.add(RxBus.default.bus.ofType(ViewUrlEvent::class.java).subscribe { onReceiveViewUrlEvent(it) })
        subscription?.add(RxBus.default.bus.ofType(ViewThreadEvent::class.java).subscribe { onReceiveViewThreadEvent(it) })
    }

    override fun detachView(retainInstance: Boolean) {
        super.detachView(retainInstance)
        // Runs after the base class detaches, so no later stream or bus item reaches a view that
        // has gone.
        subscription?.dispose()
    }

    fun onReceiveViewImageEvent(event: ViewImageEvent){
        getView()?.startViewImage(event.imageUrl)
    }

    fun onReceiveViewUrlEvent(event: ViewUrlEvent){
        getView()?.startViewUrl(event.url)
    }
    fun onReceiveViewThreadEvent(event: ViewThreadEvent){
        // Only thread events tagged "action_reply" open a thread; any other source is ignored.
        if(event.from == "action_reply") {
            getView().startViewThread(event.messageId)
        }
    }

    fun showMessageContextMenu(message: Message) {
        var dialog: Dialog? = null

        // An image wins over text: a message with both gets the image menu. A message with an
        // empty but non-null text still gets the text menu, and one with neither gets no dialog at
        // all.
        if (!message.imageUrl.isNullOrBlank()) {
            dialog = buildImageMessageDialog(message)
        } else if (message.text != null) {
            dialog = buildTextMessageDialog(message)
        }

        if (dialog != null) {
            dialog = setUpContextMenuTitle(message, dialog)
            getView().showDialog(dialog)
        }
    }

    private fun buildTextMessageDialog(message: Message): Dialog {
        val builder = AlertDialog.Builder(context)

        // Only the author gets a third Delete item. The menu order must match the positions
        // handled in the click listener below.
        val menuItems = if (message.speaker?.key == userManager.currentUser.key) {
            arrayOf(
                    context.getString(R.string.view_profile),
                    context.getString(R.string.copy_message),
                    context.getString(R.string.delete_message)
            )
        } else {
            arrayOf(
                    context.getString(R.string.view_profile),
                    context.getString(R.string.copy_message)
            )
        }

        val copiedText = message.text

        if (isInTheTown(message)) {
            val speakerName = message.speaker?.name
            val roomName = message.chatroom?.name

            if (roomName != null) {
                builder.setTitle(context.getString(R.string.user_is_in_the_city, speakerName, roomName))
            }
        }

        builder.setItems(menuItems,{ _, position ->
            when (position) {
                // If the speaker or their key is null, tapping View profile does nothing.
                0 -> viewProfile(message.speaker?.key ?: return@setItems)
                1 -> copiedText?.let { copyText(it) }
                // Position 2 exists only in the author's three-item array, so other users can
                // never reach delete.
                2 -> deleteMessage(message.key)
            }
        })

        return builder.create()
    }

    private fun buildImageMessageDialog(message: Message): Dialog {
        val builder = AlertDialog.Builder(context)

        val menuItems = if (message.speaker?.key == userManager.currentUser.key) {
            arrayOf(
                    context.getString(R.string.view_profile),
                    context.getString(R.string.view_image),
                    context.getString(R.string.delete_message)
            )
        } else {
            arrayOf(
                    context.getString(R.string.view_profile),
                    context.getString(R.string.view_image)
            )
        }

        builder.setItems(menuItems, { _, position ->
            when (position) {
                0 -> viewProfile(message.speaker?.key ?: return@setItems)
                // If imageUrl is null when tapped, nothing is posted.
                1 -> RxBus.default.post(ViewImageEvent(message.imageUrl ?: return@setItems))
                2 -> deleteMessage(message.key)
            }
        })

        return builder.create()
    }

    private fun setUpContextMenuTitle(message: Message, dialog: Dialog): Dialog {
        if (isInTheTown(message)) {
            val speakerName = message.speaker?.name
            val roomName = message.chatroom?.name

            if (roomName != null) {
                dialog.setTitle(context.getString(R.string.user_is_in_the_city, speakerName, roomName))
            }
        }
        return dialog
    }

    // True if the speaker's location, updated within the last day, lies inside the chatroom's region
    private fun isInTheTown(message: Message): Boolean {
        val chatroom = message.chatroom
        val region = chatroom?.region ?: return false
        val speaker = message.speaker ?: return false
        val location = speaker.location ?: return false

        // abs accepts timestamps up to a day in either direction. A location updated 23 hours ago
        // is checked against the region; one from 25 hours ago gives false.
        if (abs(location.updatedAt - System.currentTimeMillis()) < TimeUnit.DAYS.toMillis(1)) {
            return region.contains(location.lat, location.lng)
        }
        return false
    }

    private fun viewProfile(userId: String) {
        getView()?.startViewProfile(userId)
    }

    private fun deleteMessage(messageId: String) {
        chatManager.delete(messageId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({

                }, { exception ->
                    Timber.e(exception, "Delete message $messageId failed")
                })
    }

    private fun copyText(text: String) {
        // Trimming removes leading and trailing whitespace, so "  hi \n" is copied as "hi".
        context.copyToClipboard(text.trim())
    }

    private fun Context.copyToClipboard(copiedText: String) {
        // The safe cast makes a missing clipboard service copy nothing instead of throwing. The
        // text serves as both the clip label and its content.
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
        val clip = ClipData.newPlainText(copiedText, copiedText)
        clipboard?.primaryClip = clip
    }
}
