/*
 * Drives a chatroom screen: it joins the room, streams the room's messages into the view, sends
 * text and images, and handles the long-press menu, mute and favorite toggles. onCreate starts the
 * join, and once the join emits, pushes the user into the currentUser subject. The initial-load,
 * live-update and mute-check streams each flatMap off that subject, so they start only after the
 * join. Most long-lived disposables go into one CompositeDisposable that onDestroy disposes.
 * endingMessageId is shared by the initial load and loadMoreMessages for paging. Camera and album
 * paths both end in uploadImageWithUri, which decodes, shrinks and sends the image.
 */
package com.sytalia.ryze.chat

import android.Manifest
import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.support.v4.content.ContextCompat
import android.support.v4.content.FileProvider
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
import com.sytalia.ryze.model.ChatroomManager
import com.sytalia.ryze.model.Operation
import com.sytalia.ryze.model.UserManager
import com.sytalia.ryze.profile.ProfileActivity
import com.sytalia.ryze.tracker.Tracker
import com.sytalia.ryze.util.resize
import com.sytalia.ryze.util.contains
import com.sytalia.ryze.viewer.ImageViewerActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget

import io.reactivex.BackpressureStrategy
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.Subject

import java.io.ByteArrayOutputStream
import java.io.File
import java.util.Date
import java.util.concurrent.TimeUnit

import javax.inject.Inject

import timber.log.Timber

/**
 * This class is in charge of handling interactions with [MessagesView] including:
 *
 * 1) Handling subscription to messages data and responding to subscription events in
 *    [onCreate] and [onDestroy]
 * 2) Sending new messages to the server
 * 3) Handling interaction when a message is long tapped
 * 4) Muting / unmuting and favoriting / unfavoriting the chatroom
 * 5) Handling pick image from album or take photo via device camera
 */
class MessagesPresenter(val context: Context,
                        private val chatroomId: String): BasePresenter<MessagesView>() {

  @Inject lateinit var chatManager: ChatManager
  @Inject lateinit var userManager: UserManager
  @Inject lateinit var chatroomManager: ChatroomManager
  @Inject lateinit var tracker: Tracker

  /**
   * Holds the screen's long-lived streams. Once onDestroy disposes it, anything added later is
   * disposed at once, so onCreate cannot be rerun on the same instance.
   */
  private var subscriptions = CompositeDisposable()
  /**
   * Written by takePhoto before the camera starts and read by processCapturedImage after it
   * returns.
   */
  private var capturedPhotoPath: String? = null
  /**
   * Smallest message key seen from the initial load and from paging; keys compare as strings. It
   * stays null until the first Add, and loadMoreMessages does nothing while it is null.
   */
  private var endingMessageId: String? = null
  /**
   * A BehaviorSubject replays the latest user to subscribers that attach after it was pushed. It
   * also carries the join's error or completion to every stream that waits on it.
   */
  internal val currentUser: Subject<User> = BehaviorSubject.create()

  /**
   * Fills the lateinit managers; any member that touches them before this runs would throw.
   */
  init {
    RyzeApplication.appComponent.inject(this)
  }

  fun onCreate() {
    view?.apply {
          // Blanks the title until chatroomManager.get delivers the real name.
          setChatroomTitle("")
        }

    // The local shadows the subject field, so the subject is reached through this.currentUser
    // below.
    val currentUser = userManager.currentUser

    subscriptions.add(chatManager.join(chatroomId, currentUser.key)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
            {
              // Runs before onNext so the list is set up before any dependent stream can deliver a
              // message to it.
              view?.setupMessagesListWith(currentUser)
              this.currentUser.onNext(currentUser)
            },
            { this.currentUser.onError(it) },
            { this.currentUser.onComplete() }))

    // Loads the last 10 messages, but only after the join has emitted a user.
    subscriptions.add(this.currentUser.toFlowable(BackpressureStrategy.BUFFER)
        .flatMap {
          chatManager.getLast(chatroomId, 10)
        }
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .doOnSubscribe {
          // Shown on subscribe; every change and the final completion hide it again, so an empty
          // room still clears it.
          view?.showLoadingIndicator()
        }
        .subscribe(
            { change ->
              view?.hideLoadingIndicator()
              when (change) {
                is Operation.Add -> {
                  // Remember the smallest (oldest) message key seen so far for paging
                  val endingId = endingMessageId
                  // Example: keys "b2" then "a9" arrive; the first sets "b2", then "a9" < "b2"
                  // replaces it, so paging starts before "a9".
                  if (endingId == null) {
                    endingMessageId = change.thing.key
                  } else if (endingId > change.thing.key) {
                    endingMessageId = change.thing.key
                  }
                  view!!.appendMessage(change.thing)
                }
                is Operation.Remove -> {
                  view!!.removeMessage(change.thing)
                }
                is Operation.Change -> {
                  view!!.updateMessage(change.thing)
                }
              }
            },
            { throwable ->
              Timber.e(throwable, "Retrieve messages failed.")
              // A failed first load is reported as a fatal join failure.
              view!!.showError("", context.getString(R.string.unable_to_join_chatroom), fatal = true)
            },
            // The first batch has been read; an empty room emits no message before this.
            { view?.hideLoadingIndicator() }))

    // Streams live adds, removes and changes once joined. Adds here do not move endingMessageId,
    // so only the initial load and paging drive it.
    subscriptions.add(this.currentUser.toFlowable(BackpressureStrategy.BUFFER).flatMap {
      chatManager.listenTo(chatroomId)
    }
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
            { change ->
              when (change) {
                is Operation.Add -> {
                  view!!.appendMessage(change.thing)
                }
                is Operation.Remove -> {
                  view!!.removeMessage(change.thing)
                }
                is Operation.Change -> {
                  view!!.updateMessage(change.thing)
                }
              }
            },
            { throwable ->
              Timber.e(throwable, "Listen to message updates failed.")
              view!!.showError("", context.getString(R.string.unable_to_join_chatroom), fatal = true)
            }))

    // Not gated on the join: it sets the title and logs the open as soon as the room record
    // arrives.
    subscriptions.add(chatroomManager.get(chatroomId)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
            { view!!.setChatroomTitle(it.name)
                tracker.logOpenChatroom(it.key, null)
            },
            {
              view!!.showError("", context.getString(R.string.unable_to_join_chatroom), fatal = true)
            }))

    // The member entry that the mute check reads is written by the join, so it waits for it too.
    subscriptions.add(this.currentUser.toFlowable(BackpressureStrategy.BUFFER)
        .flatMap { chatManager.isMuted(chatroomId) }
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({
          view?.apply {
            muted = it
          }
        },
        {
          Timber.e(it, "Check muted state failed")
        }))

    // Unlike the mute check, the favorite check does not wait for the join.
    subscriptions.add(chatroomManager.isFavorited(chatroomId)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({
          view?.apply {
            favorited = it
          }
        },
        {
          Timber.e(it, "Check favorited state failed")
        }))

    // The bus listeners come as one nested composite, so onDestroy stops them along with
    // everything else.
    subscriptions.add(subscribeInternalEvents())
  }

  fun onDestroy() {
    unsubscribeObservables()
  }

  private fun unsubscribeObservables() {
    subscriptions.dispose()
  }

  /**
   * The message box is cleared right after the send is handed off, with nothing here waiting for a
   * result. The tracker receives the raw text.
   */
  fun sendMessage(message: String) {
    chatManager.sendMessageTo(chatroomId, message)
    tracker.logSendMessage(message)
    view!!.setMessageBoxContent("")
  }

  fun onReceiveViewImageEvent(event: ViewImageEvent) {
    val intent = Intent(context, ImageViewerActivity::class.java)
    intent.putExtra(ImageViewerActivity.EXTRA_IMAGE_URL, event.imageUrl)
    // Opens the full-screen viewer for the image URL carried by the event.
    view!!.startViewImage(intent)
  }

  fun onReceiveViewUrlEvent(event: ViewUrlEvent) {
    val intent = Intent(Intent.ACTION_VIEW)
    intent.data = Uri.parse(event.url)
    view!!.startViewUrl(intent)
  }

  fun onReceiveViewThreadEvent(event: ViewThreadEvent) {
    // Only reply-originated thread events open a thread; events with any other from value are
    // ignored.
    if (event.from == "action_reply") {
      view!!.startViewThread(event.messageId)
    }
  }

  fun shareAppLink() {
    val shareIntent = Intent()
    shareIntent.action = Intent.ACTION_SEND
    shareIntent.type = "text/plain"
    // Fills the share_text template with the app_link string.
    shareIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_text,
        context.getString(R.string.app_link)))
    view!!.startShareApp(shareIntent)
  }

  fun chooseTakePhoto() {
    val cameraPermission = ContextCompat.checkSelfPermission(context,
        Manifest.permission.CAMERA)

    val writeExternalStoragePermission = ContextCompat.checkSelfPermission(context,
        Manifest.permission.WRITE_EXTERNAL_STORAGE)

    // A photo needs both permissions, since the camera writes into a file on external storage. If
    // either is missing, the view is asked to request them instead.
    if (cameraPermission == PackageManager.PERMISSION_GRANTED &&
        writeExternalStoragePermission == PackageManager.PERMISSION_GRANTED) {
      takePhoto()
    } else {
      view!!.requestPermissionsForTakingPhoto()
    }
  }

  fun choosePickFromAlbum() {
    val writeExternalStoragePermission = ContextCompat.checkSelfPermission(context,
        Manifest.permission.WRITE_EXTERNAL_STORAGE)

    // Picking needs only the storage permission.
    if (writeExternalStoragePermission == PackageManager.PERMISSION_GRANTED) {
      pickFromAlbum()
    } else {
      view!!.requestPermissionsForPickingFromAlbum()
    }
  }

  fun takePhoto() {
    val photoFile = createImageFile()
    if (photoFile != null) {
      // Saved before the camera starts because the capture result carries no path;
      // processCapturedImage rebuilds the URI from this.
      capturedPhotoPath = photoFile.absolutePath
      val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
      // FileProvider hands the camera a content URI for the file. getUriForFile throws if the
      // authority string or the file's directory is not configured for the provider.
      val photoUri = FileProvider.getUriForFile(context,
          context.getString(R.string.file_provider), photoFile)
      intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
      view!!.startCameraForResult(intent)
    }
  }

  fun pickFromAlbum() {
    val intent = Intent()
    intent.type = "image/*"
    intent.action = Intent.ACTION_GET_CONTENT
    view!!.startPhotoPickerForResult(intent)
  }

  /**
   * A picked URI is uploaded directly, with no temporary file involved.
   */
  fun processPickedImage(image: Uri) = uploadImageWithUri(image)

  fun processCapturedImage() {
    // This relies on takePhoto having run earlier on this instance. capturedPhotoPath is null
    // otherwise, and nothing is uploaded.
    val uri = Uri.fromFile(File(capturedPhotoPath ?: return))
    Timber.d("uri: %s", uri.toString())
    uploadImageWithUri(uri)
  }

  fun showMessageContextMenu(message: Message) {
    // A non-blank imageUrl gives the image menu; otherwise a non-null text gives the text menu.
    // Example: imageUrl "" and text null leaves dialog null, and nothing is shown.
    val dialog = if (message.imageUrl.isNullOrBlank()) {
      val messageText = message.text

      if (messageText != null) {
        buildTextMessageDialog(message)
      } else {
        null
      }

    } else {
      buildImageMessageDialog(message)
    }

    if (dialog != null) {
      // Adds the location title to the built dialog; for text messages the builder already set the
      // same title.
      setUpContextMenuTitle(message, dialog)
      view!!.showDialog(dialog)
    }
  }

  fun showUserProfile() = view!!.showUserProfile()

  fun showThreads() {
    view?.apply {
      showThreads(userManager.currentUser)
    }
  }

  fun showPlayStore() {
    view?.apply {
      startPlayStore()
    }
  }

  fun mute() {
    // Errors are only logged. The view flips to muted only when the call reports true, so false
    // leaves the toggle as it was. This disposable is not kept, so onDestroy does not cancel it.
    chatManager.mute(chatroomId)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({ success ->
          view?.apply {
            if (success) {
              muted = true
            }
          }
        },
            { throwable ->
              Timber.e(throwable, "Mute chatroom failed")
            })
  }

  fun unmute() {
    // Mirror of mute; muted becomes false only on a true result.
    chatManager.unmute(chatroomId)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({ success ->
          view?.apply {
            if (success) {
              muted = false
            }
          }
        },
            { throwable ->
              Timber.e(throwable, "Unmute chatroom failed")
            })
  }

  fun favorite() {
    // Same pattern for favorites; favorited changes only on a true result.
    chatroomManager.favorite(chatroomId)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({ success ->
          view?.apply {
            if (success) {
              favorited = true
            }
          }
        },
            { throwable ->
              Timber.e(throwable, "Favorite chatroom failed")
            })
  }

  fun unfavorite() {
    // Mirror of favorite; favorited becomes false only on a true result.
    chatroomManager.unfavorite(chatroomId)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({ success ->
          view?.apply {
            if (success) {
              favorited = false
            }
          }
        },
            { throwable ->
              Timber.e(throwable, "Unfavorite chatroom failed")
            })
  }

  fun loadMoreMessages() {
    val endingId = endingMessageId
    if (endingId != null) {
      // Asks for 40 messages relative to the oldest key seen; each emitted collection is flattened
      // into single changes. Only Adds are used.
      chatManager.getMessagesOf(chatroomId, endingId, 40)
          .flatMapIterable { it }
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe({ change ->
            when (change) {
              is Operation.Add -> {
                  // Re-reads the field because earlier items in the same batch may already have
                  // lowered it. This keeps the next page starting from the true oldest key.
                  val endingId = endingMessageId
                  if (endingId == null) {
                      endingMessageId = change.thing.key
                  } else if (endingId > change.thing.key) {
                      endingMessageId = change.thing.key
                  }
                view?.apply {
                  // Older messages go at the list's far end instead of where live messages are
                  // appended.
                  appendMessage(change.thing, toTheEnd = true)
                }
              }
              else -> {}
            }
          },
              { throwable ->
                Timber.e(throwable, "Failed to load more messages")
              })
    }
  }

  private fun buildImageMessageDialog(message: Message): Dialog {
    val builder = AlertDialog.Builder(context)
    // Own messages are recognised by the speaker key matching the current user's key. A null
    // speaker never matches a non-null key.
    val items = if (message.speaker?.key == userManager.currentUser.key) {
      arrayOf<CharSequence>(context.getString(R.string.view_profile),
          context.getString(R.string.view_image),
          context.getString(R.string.delete_message))
    } else {
      arrayOf<CharSequence>(context.getString(R.string.view_profile),
          context.getString(R.string.view_image))
    }

    // Handlers go by position: 0 profile, 1 view image, 2 delete. Delete is listed only for the
    // user's own messages, so index 2 cannot be chosen on others.
    builder.setItems(items) { _, i ->
      when (i) {
        0 -> viewProfile(message.speaker?.key)

        1 -> message.imageUrl?.let {
          // Goes through the bus instead of opening the viewer directly; the listener from
          // subscribeInternalEvents turns it into onReceiveViewImageEvent.
          RxBus.default.post(ViewImageEvent(it))
        }

        2 -> deleteMessage(message.key)
      }
    }

    return builder.create()
  }

  private fun buildTextMessageDialog(message: Message): Dialog {
    val builder = AlertDialog.Builder(context)
    // Same ownership rule as the image menu; here index 1 copies the text.
    val items = if (message.speaker?.key == userManager.currentUser.key) {
      arrayOf<CharSequence>(context.getString(R.string.view_profile),
          context.getString(R.string.copy_message),
          context.getString(R.string.delete_message))
    } else {
      arrayOf<CharSequence>(context.getString(R.string.view_profile),
          context.getString(R.string.copy_message))
    }
    val messageText = message.text

    // The title appears only when the speaker recently stood inside the room's region and the room
    // has a name.
    if (isInTheTown(message)) {
      val userName = message.speaker?.name
      val chatroomName = message.chatroom?.name

      chatroomName?.let {
        builder.setTitle(context.getString(
            R.string.user_is_in_the_city, userName, it))
      }
    }

    builder.setItems(items) { _, i ->
      when (i) {
        0 -> viewProfile(message.speaker?.key)

        1 -> messageText?.let {
          copyText(it)
        }

        2 -> deleteMessage(message.key)
      }
    }

    return builder.create()
  }

  private fun setUpContextMenuTitle(message: Message, dialog: Dialog): Dialog {
    if (isInTheTown(message)) {
      val userName = message.speaker?.name
      val chatroomName = message.chatroom?.name

      chatroomName?.let {
        dialog.setTitle(context.getString(
            R.string.user_is_in_the_city, userName, it))
      }
    }
    return dialog
  }

  // True when the speaker's location from the last day lies inside the chatroom's region
  private fun isInTheTown(message: Message): Boolean {
    val userRegion = message.chatroom?.region
    val userLocation = message.speaker?.location

    if (userRegion != null && userLocation != null) {
      // Takes the absolute difference, so a timestamp slightly in the future also counts. Example:
      // an update 2 hours ago gives 7,200,000 ms, under the 86,400,000 ms of one day, so it is
      // recent.
      val isRecent = Math.abs(userLocation.updatedAt - Date().time) < TimeUnit.DAYS.toMillis(1)
      // Both a recent fix and a position inside the region are required; a missing region or
      // location gives false.
      if (isRecent && userRegion.contains(userLocation.lat, userLocation.lng)) {
        return true
      }
    }

    return false
  }

  /**
   * No scheduler is applied, so each handler runs on whatever thread posted the event.
   */
  private fun subscribeInternalEvents(): Disposable {
    val subscriptions = CompositeDisposable()
    subscriptions.add(RxBus.default.bus.ofType(ViewImageEvent::class.java).subscribe {
      onReceiveViewImageEvent(it)
    })
    subscriptions.add(RxBus.default.bus.ofType(ViewUrlEvent::class.java).subscribe {
      onReceiveViewUrlEvent(it)
    })
    subscriptions.add(RxBus.default.bus.ofType(ViewThreadEvent::class.java).subscribe {
      onReceiveViewThreadEvent(it)
    })

    return subscriptions
  }

  private fun viewProfile(userId: String?) {
    val profileIntent = Intent(context, ProfileActivity::class.java)
    // A null speaker key is passed through as a null extra.
    profileIntent.putExtra(ProfileActivity.EXTRA_USER_ID, userId)
    view?.startViewProfile(profileIntent)
  }

  private fun copyText(text: String) {
    // Leading and trailing whitespace is dropped before copying.
    copyToClipboard(context, text.trim())
  }

  private fun uploadImageWithUri(imageUri: Uri) {
    // Glide decodes the URI off the main thread; the upload starts only when the bitmap is ready,
    // and a null result is dropped.
    Glide.with(context).load(imageUri).asBitmap().into(object : SimpleTarget<Bitmap>() {
      override fun onResourceReady(resource: Bitmap?,
                                   glideAnimation: GlideAnimation<in Bitmap>?) {
        if (resource != null) {
          uploadImageWithBitmap(resource)
        }
      }
    })
  }

  private fun uploadImageWithBitmap(bitmap: Bitmap) {
    val currentUser = userManager.currentUser
    if (currentUser != null) {
      val senderId = currentUser.key
      // Scales the bitmap with the resize(1000) helper, then compresses it to JPEG at quality 80
      // before upload.
      val resizedBitmap = bitmap.resize(1000)
      val baos = ByteArrayOutputStream()
      resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos)
      val bytes = baos.toByteArray()
      // Name for the upload, built from milliseconds and the sender key; for example, 123 and "u1"
      // give "123-u1".
      val timestamp = System.currentTimeMillis().toString() + "-" + senderId

      tracker.logSendMessage("image")

      chatManager.sendImageTo(chatroomId, bytes, timestamp)
    }
  }

  private fun createImageFile(): File {
    val timeStamp = System.currentTimeMillis().toString()
    val imageFileName = "JPEG_" + timeStamp + "_"
    val storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)

    // createTempFile puts random characters between the prefix and ".jpg". If getExternalFilesDir
    // returns null, the file goes to the default temp directory.
    return File.createTempFile(imageFileName, ".jpg", storageDir)
  }

  private fun deleteMessage(messageId: String) {
    // The view is not touched here, and only a failure is logged.
    chatManager.delete(messageId)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({ /* No-op */ },
        {
          Timber.e(it, "Delete message $messageId failed")
        })
  }

  private fun copyToClipboard(context: Context, copiedText: String) {
    // The safe cast means a missing clipboard service skips the copy silently.
    val clipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as?ClipboardManager
    // The copied text also serves as the clip's label.
    val clipData = ClipData.newPlainText(copiedText, copiedText)

    clipboardManager?.primaryClip = clipData
  }
}
