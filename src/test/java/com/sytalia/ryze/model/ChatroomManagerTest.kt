/*
 * Checks the chatroom manager reached through ChatManagerImpl: favoriting and unfavoriting a room,
 * listening to a user's favorites, and the error for a room that does not exist. Each test signs
 * in, calls the manager, then checks the stored favorite index with read and the emitted values
 * with await.
 */
package com.sytalia.ryze.model

import com.google.firebase.database.FirebaseDatabase
import com.sytalia.ryze.seedDatabase
import com.sytalia.ryze.signIn
import com.sytalia.ryze.waitUntil
import io.reactivex.Flowable
import io.reactivex.subscribers.TestSubscriber
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChatroomManagerTest {

    private lateinit var chat: ChatManagerImpl

    @Before
    fun setUp() {
        seedDatabase()
        // The cast gives access to chatroomManager.
        chat = ThreadManagerImpl().chatManager as ChatManagerImpl
    }

    @Test
    fun favoriteAndUnfavoriteReachIndexAndListeners() {
        val rooms = chat.chatroomManager
        val uid = signIn().key
        // Subscribed before any change, so it sees the Add and later the Remove.
        val favorites = rooms.listenToFavoritesOf(uid).test()
        assertEquals(listOf(false), rooms.isFavorited("osaka").await().values())

        assertEquals(listOf(true), rooms.favorite("osaka").await().values())
        assertTrue(read("userFavoriteIndex/$uid/osaka") is Long)
        assertEquals(listOf(true), rooms.isFavorited("osaka").await().values())
        waitUntil { favorites.valueCount() == 1 }
        // The Add carries the room's id, name and both image URLs from the seeded data.
        assertEquals(Operation.Add(ChatroomManager.ChatroomMeta("osaka", "Osaka",
                "https://example.com/rooms/osaka.jpg", "https://example.com/rooms/osaka-icon.png")), favorites.values()[0])

        assertEquals(listOf(true), rooms.unfavorite("osaka").await().values())
        assertNull(read("userFavoriteIndex/$uid/osaka"))
        assertEquals(listOf(false), rooms.isFavorited("osaka").await().values())
        waitUntil { favorites.valueCount() == 2 }
        assertTrue(favorites.values()[1] is Operation.Remove && favorites.values()[1].value.id == "osaka")
        favorites.cancel()
    }

    @Test
    fun favoritesOfAnotherUserAreThatUsersOnes() {
        // Bob's index entry is written directly, and the listener reads it while another user is
        // signed in.
        FirebaseDatabase.getInstance().reference.child("userFavoriteIndex/bob/osaka").setValue(1L)
        signIn()
        val favorites = chat.chatroomManager.listenToFavoritesOf("bob").test()
        waitUntil { favorites.valueCount() == 1 }
        assertEquals("osaka", favorites.values().single().value.id)
        favorites.cancel()
    }

    @Test
    fun aMissingRoomIsAnError() {
        signIn()
        assertEquals("Tokyo", chat.chatroomManager.get("tokyo").await().values().single().name)
        assertEquals("Chatroom not found", chat.chatroomManager.get("nowhere").await().errors().single().message)
        // getLast and getMessagesOf report the same missing-room error as get.
        assertEquals("Chatroom not found", chat.getLast("nowhere", 10).await().errors().single().message)
        assertEquals("Chatroom not found", chat.getMessagesOf("nowhere", "m1", 40).await().errors().single().message)
    }

    private fun read(path: String): Any? = FirebaseDatabase.getInstance().reference.child(path).get().result!!.value

    private fun <T> Flowable<T>.await(): TestSubscriber<T> = test().also { waitUntil { it.isTerminated } }
}
