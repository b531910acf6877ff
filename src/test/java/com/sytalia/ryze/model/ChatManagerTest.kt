/*
 * Exercises the chat manager against the seeded database: paging of messages, room membership and
 * mute, likes, deletion, reply marking and translation requests. Tests write raw records, call the
 * manager, and check both the emitted values and the stored data read back. Each manager call
 * returns a Flowable, which await subscribes to and polls until it ends. The translation test also
 * runs a local TranslationServer and taps Timber to catch logged failures.
 */
package com.sytalia.ryze.model

import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.functions.TranslationServer
import com.sytalia.ryze.app
import com.sytalia.ryze.data.Message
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
import timber.log.Timber

@RunWith(RobolectricTestRunner::class)
class ChatManagerTest {

    private lateinit var chat: ChatManager

    @Before
    fun setUp() {
        seedDatabase()
        // The chat manager under test is the one a fresh ThreadManagerImpl exposes.
        chat = ThreadManagerImpl().chatManager
    }

    @Test
    fun lastMessagesComeInSendTimeOrderAndOlderPagesEndBeforeTheAnchor() {
        val uid = signIn(name = "Alice").key
        // keys and send times disagree, so the order shows which one the query used
        mapOf("m1" to 500L, "m2" to 100L, "m3" to 400L, "m4" to 200L, "m5" to 300L).forEach { (id, time) ->
            write("chatrooms/tokyo/messages/$id", mapOf("sendTime" to time, "speakerId" to uid, "speakerName" to "Alice", "text" to id))
        }
        // Only m1 gets a thread, and the signed-in user is a member of it, so repliedByUser should
        // be true for m1 alone.
        write("chatrooms/tokyo/threads/t1", mapOf("messageId" to "m1", "lastUpdated" to 1L,
                "members" to mapOf(uid to mapOf("lastEntered" to 1L, "mute" to false))))

        // By send time the order is m2 (100), m4 (200), m5 (300), m3 (400), m1 (500). The last
        // three are therefore m5, m3, m1, whereas key order would give m3, m4, m5.
        val last = chat.getLast("tokyo", 3).await().values().map { it.value }
        assertEquals(listOf("m5", "m3", "m1"), last.map { it.key })
        assertEquals(listOf("Alice"), last.map { it.speaker!!.name }.distinct())
        assertEquals(listOf(false, false, true), last.map { it.repliedByUser })

        // The expected m3 and m2 are the two keys just below m4, highest first; by send time only
        // m2 (100) comes before m4 (200), so this page follows key order.
        val older = chat.getMessagesOf("tokyo", "m4", 2).await().values().single()
        assertEquals(listOf("m3", "m2"), older.map { it.value.key })
    }

    @Test
    fun joinWritesMembershipOnceAndMuteFlipsIt() {
        // While signed out, join and mute return false and write nothing.
        assertEquals(listOf(false), chat.join("tokyo", "nobody").await().values())
        assertEquals(listOf(false), chat.mute("tokyo").await().values())
        assertNull(read("chatrooms/tokyo/members"))

        val uid = signIn().key
        assertEquals(listOf(true), chat.join("tokyo", uid).await().values())
        // A member's stored value is the mute flag, which is false right after joining.
        assertEquals(false, read("chatrooms/tokyo/members/$uid"))
        assertEquals(listOf(false), chat.isMuted("tokyo").await().values())

        assertEquals(listOf(true), chat.mute("tokyo").await().values())
        assertEquals(listOf(true), chat.isMuted("tokyo").await().values())
        // joining again keeps the member's muted state
        assertEquals(listOf(true), chat.join("tokyo", uid).await().values())
        assertEquals(true, read("chatrooms/tokyo/members/$uid"))

        assertEquals(listOf(true), chat.unmute("tokyo").await().values())
        assertEquals(listOf(false), chat.isMuted("tokyo").await().values())
        // not a member of osaka: the muted state is unknown
        assertEquals(1, chat.isMuted("osaka").await().errorCount())
    }

    @Test
    fun likeAndUnlikeKeepCountAndLikedIndex() {
        val uid = signIn(name = "Alice").key
        write("chatrooms/tokyo/messages/m1", mapOf("sendTime" to 1L, "speakerId" to uid, "speakerName" to "Alice", "text" to "hi"))
        // Subscribed before liking, so the stream reports the Add and then the Remove.
        val liked = chat.listenToLikesOf(uid).test()

        assertEquals(listOf(true), chat.like("m1").await().values())
        // A like raises totalLikes and stores a Long in the user's liked index; unlike reverses
        // both.
        assertEquals(1L, read("chatrooms/tokyo/messages/m1/totalLikes"))
        assertTrue(read("userLikedIndex/$uid/m1") is Long)
        waitUntil { liked.valueCount() == 1 }
        assertTrue(liked.values()[0] is Operation.Add && liked.values()[0].value.text == "hi")

        assertEquals(listOf(true), chat.unlike("m1").await().values())
        assertEquals(0L, read("chatrooms/tokyo/messages/m1/totalLikes"))
        assertNull(read("userLikedIndex/$uid/m1"))
        waitUntil { liked.valueCount() == 2 }
        assertTrue(liked.values()[1] is Operation.Remove && liked.values()[1].value.key == "m1")
        liked.cancel()

        // Liking an unknown message ends in an error rather than false.
        assertEquals("Message not found", chat.like("missing").await().errors().single().message)
    }

    @Test
    fun deleteRemovesTheMessageAndAMissingOneFails() {
        val uid = signIn().key
        write("chatrooms/tokyo/messages/m1", mapOf("sendTime" to 1L, "speakerId" to uid, "speakerName" to "A", "text" to "hi"))
        assertEquals("hi", chat.getMessage("m1").await().values().single().text)

        assertEquals(listOf(true), chat.delete("m1").await().values())
        assertNull(read("chatrooms/tokyo/messages/m1"))
        assertEquals("Message not found", chat.getMessage("m1").await().errors().single().message)
        // Once the message is gone, both reading and deleting it again fail with the same message.
        assertEquals("Message not found", chat.delete("m1").await().errors().single().message)
    }

    @Test
    fun anUpdatedMessageWithoutThreadKeepsItsUpdate() {
        val captured = Message(key = "m1", text = "old", thread = null)
        val updated = Flowable.just(captured.copy(text = "new"))
                .flatMap(RepliedByUserMapper(chat as ChatManagerImpl, captured))
        assertEquals(listOf("new"), updated.await().values().map { it.text })
    }

    @Test
    fun aFailedTranslationRequestLeavesLaterOnesAndItsRetryWorking() {
        val failures = mutableListOf<Throwable>()
        // Collects the throwable of each failed translation request logged through Timber; the
        // list is locked both when added to and when polled.
        val tree = object : Timber.Tree() {
            override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
                if (message.startsWith("Failed to request for translation")) synchronized(failures) { failures.add(t!!) }
            }
        }
        val translations = TranslationManagerImpl(app)
        val server = TranslationServer().apply { start(TranslationServer.DEFAULT_PORT) }
        Timber.plant(tree)
        try {
            // m2 is not written yet, so the server answers 404
            translations.requestForTranslation("m2", "en")
            // Waits for m2's failure to be logged before the messages are written, so the first
            // request has surely failed.
            waitUntil { synchronized(failures) { failures.isNotEmpty() } }
            mapOf("m1" to "hi", "m2" to "yo").forEach { (id, text) ->
                write("chatrooms/tokyo/messages/$id", mapOf("sendTime" to 1L, "speakerId" to "u", "speakerName" to "A", "text" to text))
            }
            translations.requestForTranslation("m1", "en")
            translations.requestForTranslation("m2", "en")
            // The server answers with the text prefixed by the language in brackets; m2 succeeding
            // shows that a retry after its failure works.
            waitUntil { read("chatrooms/tokyo/messages/m1/translations/en") == "[en] hi" }
            waitUntil { read("chatrooms/tokyo/messages/m2/translations/en") == "[en] yo" }
        } finally {
            // Runs even when a check fails, so the tree and the server do not outlive this test.
            Timber.uproot(tree)
            server.stop()
        }
    }

    private fun write(path: String, value: Any) {
        FirebaseDatabase.getInstance().reference.child(path).setValue(value)
    }

    /**
     * Takes the task's result at once, so it expects get() to have completed by the time it
     * returns.
     */
    private fun read(path: String): Any? = FirebaseDatabase.getInstance().reference.child(path).get().result!!.value

    /**
     * Polls until the stream completes or fails, so it only suits streams that terminate.
     */
    private fun <T> Flowable<T>.await(): TestSubscriber<T> = test().also { waitUntil { it.isTerminated } }
}
