/*
 * Declares what a thread screen's view must support: showing a sender, a title and two message
 * lists, showing errors and dialogs, launching camera, photo picker, URL, image and profile
 * intents, requesting photo permissions, and toggling a loading indicator.
 */
package com.sytalia.ryze.thread

import android.app.Dialog
import android.content.Intent
import com.sytalia.ryze.common.mvp.BaseView
import com.sytalia.ryze.data.Message
import com.sytalia.ryze.data.User

interface ThreadView: BaseView {
    fun setUp(sender: User)
    fun setThreadTitle(title: String)
    /**
     * Replies and thread messages each have their own append, remove and update calls, so the two
     * lists are changed separately.
     */
    fun appendMessage(reply: Message)
    fun appendThreadMessage(message: Message)
    fun removeMessage(reply: Message)
    fun removeThreadMessage(message: Message)
    fun updateMessage(reply: Message)
    fun updateThreadMessage(message: Message)
    fun showError(title: String, message: String, finish: Boolean)
    fun showDialog(dialog: Dialog)
    fun showPickPhotoDialog()
    fun startCameraForResult(intent: Intent)
    fun requestPermissionsForTakingPhoto()
    fun startPhotoPickerForResult(intent: Intent)
    fun requestPermissionsForPickingFromAlbum()
    fun viewUrl(intent: Intent)
    fun viewImage(intent: Intent)
    fun startViewProfile(intent: Intent)
    fun prepareOptionsMenu(isFollowing: Boolean)
    fun showLoadingIndicator()
    fun hideLoadingIndicator()
}
