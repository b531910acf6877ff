/*
 * Declares the calls the bookmarks presenter makes on its screen: showing loading, changing
 * message rows, showing dialogs, and opening profile, image, URL and thread screens.
 */
package com.sytalia.ryze.bookmarks

import android.app.Dialog

import com.sytalia.ryze.common.mvp.BaseView
import com.sytalia.ryze.data.Message

interface BookmarksView: BaseView {

    fun showLoadingIndicator()

    fun hideLoadingIndicator()

    fun appendMessage(message: Message)

    fun removeMessage(message: Message)

    fun updateMessage(message: Message)

    fun showDialog(dialog: Dialog)

    fun startViewProfile(userId: String)

    fun startViewImage(imageUrl: String)

    fun startViewUrl(url: String)

    fun startViewThread(messageId: String)

}
