/*
 * Operations a presenter can call on the messages screen: editing the message list, setting the
 * title and message box, starting pickers and other screens from Intents, asking for permissions,
 * and showing errors and dialogs.
 */
package com.sytalia.ryze.chat

import android.app.Dialog
import android.content.Intent
import com.sytalia.ryze.common.mvp.BaseView
import com.sytalia.ryze.data.Message
import com.sytalia.ryze.data.User

interface MessagesView : BaseView {

    /**
     * Nullable, so null is a separate value from false for whoever reads these flags.
     */
    var favorited: Boolean?
    var muted: Boolean?

    fun setupMessagesListWith(sender: User)

    fun appendMessage(message: Message)

    /**
     * Overload that lets the caller choose the end where the message is added.
     */
    fun appendMessage(message: Message, toTheEnd: Boolean)

    fun updateMessage(message: Message)

    fun removeMessage(message: Message)

    fun setChatroomTitle(title: String)

    fun setMessageBoxContent(text: String)

    fun startPhotoPickerForResult(intent: Intent)

    fun startCameraForResult(intent: Intent)

    fun showPickPhotoDialog()
    fun requestPermissionsForPickingFromAlbum()
    fun requestPermissionsForTakingPhoto()

    fun showLoadingIndicator()

    fun hideLoadingIndicator()

    fun showUserProfile()

    fun startViewProfile(intent: Intent)

    fun startViewImage(intent: Intent)

    fun startViewUrl(intent: Intent)

    fun startPlayStore()
    fun startShareApp(intent: Intent)
    fun startViewThread(messageId: String)
    /**
     * Takes an android.app.Dialog, not the chatkit Dialog type used by the chatrooms list.
     */
    fun showDialog(dialog: Dialog)

    /**
     * The finish flag is passed along with the title and text of the error.
     */
    fun showError(title: String, message: String, fatal: Boolean)

    fun showThreads(user: User)
}
