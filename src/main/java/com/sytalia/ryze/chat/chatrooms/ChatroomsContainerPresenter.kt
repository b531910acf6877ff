/*
 * Decides what a selected chatroom index does: an index with an id opens that chatroom, and one
 * without shows its children as a new list.
 */
package com.sytalia.ryze.chat.chatrooms

import com.sytalia.ryze.common.mvp.BasePresenter
import com.sytalia.ryze.data.ChatroomIndex

class ChatroomsContainerPresenter: BasePresenter<ChatroomsContainerView>() {

    fun show(chatroomIndex: ChatroomIndex) {
        when (chatroomIndex.id != null) {
            true -> view?.openChatroom(chatroomId = chatroomIndex.id)
            else -> view?.showChatrooms(chatroomIndex = chatroomIndex)
        }
    }
}
