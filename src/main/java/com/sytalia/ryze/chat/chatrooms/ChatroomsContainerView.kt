/*
 * Display actions the container presenter calls: show a list level or open one chatroom.
 */
package com.sytalia.ryze.chat.chatrooms

import com.sytalia.ryze.common.mvp.BaseView
import com.sytalia.ryze.data.ChatroomIndex

interface ChatroomsContainerView: BaseView {

    fun showChatrooms(chatroomIndex: ChatroomIndex?)

    fun openChatroom(chatroomId: String)
}
