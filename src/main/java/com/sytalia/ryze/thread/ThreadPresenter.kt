/*
 * Drives a thread screen built around one chat message. loadThread finds or creates the thread for
 * that message and passes the loaded thread through a shared BehaviorSubject to streams for
 * replies, live reply changes and the member-dependent options menu, while a separate stream
 * watches the parent message itself. attachView wires RxBus events for viewing images and links,
 * and detachView disposes both subscription groups, so loadThread has to run again after a
 * reattach. Photos come from the camera or a picker, are decoded by Glide, compressed to JPEG and
 * sent to the thread whose key loadThread stored.
 */
package com.sytalia.ryze.thread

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
import com.sytalia.ryze.data.Thread
import com.sytalia.ryze.data.User
import com.sytalia.ryze.event.ViewImageEvent
import com.sytalia.ryze.event.ViewUrlEvent
import com.sytalia.ryze.model.ChatManager
import com.sytalia.ryze.model.Operation
import com.sytalia.ryze.model.ThreadManager
import com.sytalia.ryze.model.UserManager
import com.sytalia.ryze.profile.ProfileActivity
import com.sytalia.ryze.tracker.Tracker
import com.sytalia.ryze.util.resize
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
import java.io.IOException

import javax.inject.Inject

import timber.log.Timber

class ThreadPresenter(private val context: Context) : BasePresenter<ThreadView>() {
  @Inject
  lateinit var threadManager: ThreadManager
  @Inject
  lateinit var chatManager: ChatManager
  @Inject
  lateinit var userManager: UserManager
  @Inject
  lateinit var tracker: Tracker

  /**
   * Set inside loadThread once the thread is fetched; send and the image upload read it, so
   * calling them before that throws because the property is still uninitialized.
   */
  private lateinit var threadId: String
  /**
   * Holds the streams started by loadThread; it is replaced on every load, so a second call drops
   * the previous thread's streams.
   */
  private var subscriptions: CompositeDisposable? = null
  /**
   * BehaviorSubject replays the latest thread to late subscribers, so the streams subscribed after
   * the loader in loadThread still receive the thread even if the loader emits first on the io
   * scheduler.
   */
  private val currentThread: Subject<Thread>
  /**
   * RxBus subscriptions, kept apart from subscriptions so they live from attachView to detachView
   * whichever thread is loaded.
   */
  private var eventsSubscriptions: CompositeDisposable? = null
  /**
   * File path chosen in takePhoto and read back by processCapturedImage after the camera returns.
   */
  private var capturedPhotoPath: String? = null

  init {
    RyzeApplication.appComponent.inject(this)
    currentThread = BehaviorSubject.create()
  }

  override fun attachView(view: ThreadView?) {
    super.attachView(view)
    val currentUser: User = userManager.currentUser
    view?.setUp(currentUser)
    // Disposing first keeps a repeated attach from subscribing to the bus twice, which would open
    // each image or link twice.
    eventsSubscriptions?.dispose()
    eventsSubscriptions = CompositeDisposable()
    eventsSubscriptions?.add(subscribeEvents())
  }

  override fun detachView(retainInstance: Boolean) {
    eventsSubscriptions?.dispose()
    subscriptions?.dispose()
    super.detachView(retainInstance)
  }

  fun loadThread(messageId: String) {
    subscriptions?.dispose()
    subscriptions = CompositeDisposable()

    // Enters an existing thread or creates a new one, then fetches it; the thread's key is saved
    // as threadId before the thread reaches the subject.
    subscriptions?.add(threadManager.exists(messageId)
      .flatMap { exists ->
        if (exists) {
          return@flatMap threadManager.enter(messageId)
        } else {
          return@flatMap threadManager.create(messageId)
        }
      }
      .flatMap { threadManager.get(messageId) }
      .map { thread ->
        this@ThreadPresenter.threadId = thread.key
        return@map thread
      }
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(
        { thread ->
          currentThread.onNext(thread)
        }, { error ->
          currentThread.onError(error)
        }, {
          // Forwarding completion and errors ends the subject, which also ends every stream below
          // that is built from it.
          currentThread.onComplete()
        }
      )
    )

    // Each thread the subject emits is switched to its replies; the first operation that arrives
    // hides the loading indicator shown at subscription.
    subscriptions?.add(currentThread.toFlowable(BackpressureStrategy.BUFFER)
      .flatMap { thread -> threadManager.getReplies(thread.key, 100) }
      .doOnSubscribe { view?.showLoadingIndicator() }
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe({ operation ->
        view?.hideLoadingIndicator()
        // Add, Remove and Change map to append, remove and update in the list; any other Operation
        // kind is ignored.
        if (operation is Operation.Add) {
          view?.appendMessage(operation.thing)
        } else if (operation is Operation.Remove) {
          view?.removeMessage(operation.thing)
        } else if (operation is Operation.Change) {
          view?.updateMessage(operation.thing)
        }

      }, { error ->
        view?.hideLoadingIndicator()
        Timber.d(error, "Loading replies failed")
      }, {
        view?.hideLoadingIndicator()
      }
      )
    )

    // Same mapping as above but for the thread's live change listener; an error here is shown to
    // the user rather than only logged.
    subscriptions?.add(
      currentThread
        .toFlowable(BackpressureStrategy.BUFFER)
        .flatMap { thread -> threadManager.listenTo(thread.key) }
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
          { operation ->
            if (operation is Operation.Add) {
              view?.appendMessage(operation.thing)
            } else if (operation is Operation.Remove) {
              view?.removeMessage(operation.thing)
            } else if (operation is Operation.Change) {
              view?.updateMessage(operation.thing)
            }
          },
          { error ->
            Timber.d(error, "Loading replies failed")
            view?.showError("", context.getString(R.string.unable_to_join_thread),
              true)
          })
    )

    // Watches the parent message itself so its row stays current; removal of the parent message
    // also shows the thread_removed error.
    subscriptions?.add(chatManager.listenToMessage(messageId)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(
        { operation ->
          if (operation is Operation.Add) {
            view?.appendThreadMessage(operation.thing)
          } else if (operation is Operation.Remove) {
            view?.removeThreadMessage(operation.thing)
            view?.showError("", context.getString(R.string.thread_removed),
              true)
          } else if (operation is Operation.Change) {
            view?.updateThreadMessage(operation.thing)
          }
        },
        { error ->
          view?.showError("", context.getString(R.string.unable_to_join_thread),
            true)
        })
    )

    subscriptions?.add(currentThread
      .toFlowable(BackpressureStrategy.BUFFER)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe({ thread ->
        // The options menu reflects whether the current user is a member of the thread
        val currentUser = userManager.currentUser
        // Keeps members whose destructured first component equals the current user's key; for
        // example, members keyed a and b with current user b leave one match, so the menu is
        // prepared as a member.
        val members = thread.members?.filter { (key) -> currentUser.key == key }

        // A null members list is treated the same as no match.
        if (members == null || members.isEmpty()) {
          view?.prepareOptionsMenu(false)
        } else {
          view?.prepareOptionsMenu(true)
        }
      }, { error -> Timber.d(error, "Loading thread failed") })
    )
  }

  /**
   * Both bus listeners are grouped in one CompositeDisposable and returned as a single Disposable,
   * so attachView can track them together.
   */
  private fun subscribeEvents(): Disposable {
    val disposable = CompositeDisposable()
    disposable.add(RxBus.default.bus
      .ofType(ViewImageEvent::class.java)
      .subscribe { event -> onReceiveViewImageEvent(event) })
    disposable.add(RxBus.default.bus
      .ofType(ViewUrlEvent::class.java)
      .subscribe { event -> onReceiveViewUrlEvent(event) })
    return disposable
  }

  fun send(message: String) {
    // The send result is subscribed on the calling thread, and tracking runs once the send has
    // finished.
    threadManager.send(message, threadId).subscribe(
      { tracker.logSendMessage(message) },
      { error -> Timber.e(error, "Send message failed") })
  }

  /**
   * An image URL that is not blank wins over text; a message with neither gets no menu.
   */
  fun showMessageContextMenu(message: Message) {
    var dialog: Dialog? = null
    if (message.imageUrl != null && !message.imageUrl.isBlank()) {
      dialog = buildImageMessageDialog(message)
    } else if (message.text != null) {
      dialog = buildTextMessageDialog(message)
    }

    if (dialog != null) {
      view.showDialog(dialog)
    }
  }

  /**
   * Only the speaker of the message sees the third item, so index 2 (delete) can be picked only
   * for the user's own messages. Viewing the image goes out through RxBus and comes back to
   * onReceiveViewImageEvent.
   */
  private fun buildImageMessageDialog(message: Message): Dialog {
    val builder = AlertDialog.Builder(context)
    val items: Array<CharSequence>
    val speakerKey = message.speaker?.key
    if (speakerKey == userManager.currentUser.key) {
      items = arrayOf(
        context.getString(R.string.view_profile),
        context.getString(R.string.view_image),
        context.getString(R.string.delete_message))

    } else {
      items = arrayOf(
        context.getString(R.string.view_profile),
        context.getString(R.string.view_image))
    }
    builder.setItems(items) { dialog, which ->
      when (which) {
        0 -> viewProfile(message.speaker?.key)
        1 -> message.imageUrl?.let {
          RxBus.default.post(ViewImageEvent(it))
        }
        2 -> {
          deleteMessage(message.key)
        }
      }
    }
    return builder.create()
  }

  /**
   * Same layout as the image dialog, with copy in place of view image; copyText trims the text
   * before it reaches the clipboard.
   */
  private fun buildTextMessageDialog(message: Message): Dialog {
    val builder = AlertDialog.Builder(context)
    val items: Array<CharSequence>
    val speakerKey = message.speaker?.key
    if (speakerKey == userManager.currentUser.key) {
      items = arrayOf(
        context.getString(R.string.view_profile),
        context.getString(R.string.copy_message),
        context.getString(R.string.delete_message))
    } else {
      items = arrayOf(
        context.getString(R.string.view_profile),
        context.getString(R.string.copy_message))
    }
    builder.setItems(items) { dialog, which ->
      when (which) {
        0 -> viewProfile(message.speaker?.key)
        1 -> message.text?.let {
          copyText(it)
        }
        2 -> deleteMessage(message.key)
      }
    }
    return builder.create()
  }

  /**
   * Success does not touch the view; the list changes only when a Remove operation comes through
   * the streams started by loadThread.
   */
  private fun deleteMessage(messageId: String) {
    threadManager.deleteReply(messageId).subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(
        {},
        { error -> Timber.e(error, "Delete message $messageId failed") }
      )
  }

  fun copyText(text: String) {
    copyToClipboard(context, text.trim())
  }

  /**
   * The text serves as both clip label and content; if the service is not a ClipboardManager, the
   * safe cast yields null and nothing is copied.
   */
  private fun copyToClipboard(context: Context, copiedText: String) {
    val clipboard: ClipboardManager? =
      context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
    val clip = ClipData.newPlainText(copiedText, copiedText)
    clipboard?.setPrimaryClip(clip)
  }

  fun startTakePhoto() {
    // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum is 0 only when both camera
    // and storage are granted; 0 + -1 gives -1 and leads to the permission request instead.
    val permissionCheck = ContextCompat.checkSelfPermission(context,
      Manifest.permission.CAMERA) + ContextCompat.checkSelfPermission(context,
      Manifest.permission.WRITE_EXTERNAL_STORAGE)
    if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
      takePhoto()
    } else {
      view.requestPermissionsForTakingPhoto()
    }
  }

  fun startPickFromAlbum() {
    val permissionCheck = ContextCompat.checkSelfPermission(context,
      Manifest.permission.WRITE_EXTERNAL_STORAGE)
    if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
      pickFromAlbum()
    } else {
      view.requestPermissionsForPickingFromAlbum()
    }
  }

  /**
   * The camera writes to a FileProvider URI for the new file, and the path is saved first so
   * processCapturedImage can find the picture.
   */
  private fun takePhoto() {
    val photo: File? = createImageFile()
    photo?.let {
      capturedPhotoPath = it.absolutePath
      val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
      takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
        FileProvider.getUriForFile(context,
          context.getString(R.string.file_provider), it))
      view.startCameraForResult(takePictureIntent)
    }
  }

  private fun pickFromAlbum() {
    val intent = Intent()
    intent.type = "image/*"
    intent.action = Intent.ACTION_GET_CONTENT
    view.startPhotoPickerForResult(intent)
  }

  /**
   * createTempFile inserts random characters between prefix and suffix, so two photos taken in the
   * same millisecond still get distinct names.
   */
  @Throws(IOException::class)
  private fun createImageFile(): File {
    // Create an image file name
    val imageFileName = "JPEG_" + System.currentTimeMillis().toString() + "_"
    val storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
    return File.createTempFile(
      imageFileName,  /* prefix */
      ".jpg",         /* suffix */
      storageDir      /* directory */
    )
  }

  fun processPickedImage(image: Uri) {
    uploadImageWithUri(image)
  }

  fun processCapturedImage() {
    // capturedPhotoPath is set only in takePhoto. If this runs without that call, or after the
    // presenter was recreated, the path is null and nothing is uploaded.
    val photoUri = Uri.fromFile(File(capturedPhotoPath ?: return))
    uploadImageWithUri(photoUri)
  }

  /**
   * Glide decodes the URI off the main thread and delivers the bitmap to the target; a null bitmap
   * is skipped without an upload.
   */
  private fun uploadImageWithUri(imageUri: Uri) {
    Glide.with(context).load(imageUri)
      .asBitmap().into(object : SimpleTarget<Bitmap>() {
      override fun onResourceReady(resource: Bitmap?,
                                   glideAnimation: GlideAnimation<in Bitmap>?) {
        if (resource != null) {
          uploadImageWithBitmap(resource)
        }
      }
    })
  }

  private fun uploadImageWithBitmap(bitmap: Bitmap) {
    // The resized bitmap is compressed as JPEG at quality 80 into memory and sent as raw bytes.
    // Unlike send, the tracker is logged before the upload result is known, and the upload is
    // subscribed on the calling thread.
    val resizedBitmap = bitmap.resize(1000)
    val baos = ByteArrayOutputStream()
    resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos)
    val data = baos.toByteArray()
    tracker.logSendMessage("image")
    threadManager.send(data, threadId)
      .subscribe(
        { Timber.d("image sent") },
        { error -> Timber.e(error) })
  }

  /**
   * Reached through RxBus from the image dialog, or from any other poster of ViewImageEvent, while
   * the subscription made in attachView is alive.
   */
  fun onReceiveViewImageEvent(event: ViewImageEvent) {
    val intent = Intent(context, ImageViewerActivity::class.java)
    intent.putExtra(ImageViewerActivity.EXTRA_IMAGE_URL, event.imageUrl)
    view.viewImage(intent)
  }

  /**
   * Opens the URL with ACTION_VIEW so that any app handling it can show it.
   */
  fun onReceiveViewUrlEvent(event: ViewUrlEvent) {
    val intent = Intent(Intent.ACTION_VIEW)
    intent.data = Uri.parse(event.url)
    view.viewUrl(intent)
  }

  /**
   * userId may be null when the message has no speaker; it is passed on as is.
   */
  private fun viewProfile(userId: String?) {
    val intent = Intent(context, ProfileActivity::class.java)
    intent.putExtra(ProfileActivity.EXTRA_USER_ID, userId)
    view?.startViewProfile(intent)
  }

  /**
   * The emitted boolean becomes the menu's member state directly; the indicator is hidden only on
   * error or completion.
   */
  fun follow(messageId: String) {
    threadManager.follow(messageId)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .doOnSubscribe { view?.showLoadingIndicator() }
      .subscribe(
        { succeed -> view?.prepareOptionsMenu(succeed) },
        { error ->
          view?.hideLoadingIndicator()
          Timber.e(error, "Follow thread of message $messageId failed")
        },
        { view?.hideLoadingIndicator() }
      )
  }

  /**
   * Inverted compared with follow: a true result means the user is no longer a member, so the menu
   * is prepared with false.
   */
  fun unfollow(messageId: String) {
    threadManager.unfollow(messageId)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .doOnSubscribe { view?.showLoadingIndicator() }
      .subscribe(
        { unfollowed -> view?.prepareOptionsMenu(!unfollowed) },
        { error ->
          view?.hideLoadingIndicator()
          Timber.e(error, "Unfollow thread of message $messageId failed")
        },
        { view?.hideLoadingIndicator() }
      )
  }
}
