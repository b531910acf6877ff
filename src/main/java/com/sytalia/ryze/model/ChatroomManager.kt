/*
 * Declares chatroom access in which every call returns an RxJava Flowable, so lookups and favorite
 * toggles are consumed as streams.
 */
package com.sytalia.ryze.model

import com.sytalia.ryze.data.Chatroom
import com.sytalia.ryze.data.ChatroomIndex
import io.reactivex.Flowable

interface ChatroomManager {

    data class ChatroomMeta(
            val id: String,
            val name: String,
            val photoUrl: String?,
            val iconUrl: String?)

    /**
     * Favorites arrive as Operation events that wrap ChatroomMeta summaries rather than full
     * Chatroom objects.
     */
    fun listenToFavoritesOf(userId: String): Flowable<Operation<ChatroomMeta>>

    fun getIndex(): Flowable<ChatroomIndex>

    fun get(chatroomId: String): Flowable<Chatroom>

    fun favorite(chatroomId: String): Flowable<Boolean>

    fun unfavorite(chatroomId: String): Flowable<Boolean>

    fun isFavorited(chatroomId: String): Flowable<Boolean>

}
