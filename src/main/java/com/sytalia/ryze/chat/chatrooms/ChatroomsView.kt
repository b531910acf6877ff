/*
 * Contract the presenter drives: loading-indicator toggles and display of a nullable chatroom
 * index.
 */
package com.sytalia.ryze.chat.chatrooms

import com.sytalia.ryze.common.mvp.BaseView
import com.sytalia.ryze.data.ChatroomIndex

interface ChatroomsView: BaseView {

    fun hideLoadingIndicator()
    fun showLoadingIndicator()
    fun showData(chatrooms: ChatroomIndex?)
}
