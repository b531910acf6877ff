/*
 * Contract between FavoritesPresenter and its screen: toggle the loading indicator, apply chatroom
 * add, remove and change events, and open a chatroom by id.
 */
package com.sytalia.ryze.favorites

import com.sytalia.ryze.common.mvp.BaseView
import com.sytalia.ryze.model.ChatroomManager

interface FavoritesView: BaseView {
    fun showLoadingIndicator()
    fun hideLoadingIndicator()
    fun appendChatroom(chatroomMeta: ChatroomManager.ChatroomMeta)
    fun removeChatroom(chatroomMeta: ChatroomManager.ChatroomMeta)
    fun updateChatroom(chatroomMeta: ChatroomManager.ChatroomMeta)
    fun openChatroom(chatroomId: String)
}
