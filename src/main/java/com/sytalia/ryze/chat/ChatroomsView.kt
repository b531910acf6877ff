/*
 * Callbacks ChatroomsPresenter uses to drive the chatroom list screen, from loading state and
 * index levels to starting other screens.
 */
package com.sytalia.ryze.chat

import com.sytalia.ryze.common.mvp.BaseView
import com.sytalia.ryze.data.ChatroomIndex
import com.sytalia.ryze.data.User

interface ChatroomsView : BaseView {
    fun showChatrooms(chatroomIndex: ChatroomIndex)

    fun openChatroom(chatroomId: String)

    fun showLoadingIndicator()

    fun hideLoadingIndicator()

    fun showUserProfile(user: User)

    fun startProfileActivity()

    fun startThreadsActivity(user: User)
}
