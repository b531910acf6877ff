/*
 * Follows one thread from creation to deletion and checks the errors of calls on messages that
 * have no thread. setUp seeds the database, signs in Alice and writes messages m1 and m2. The
 * first test gives m1 a thread, while m2 stays without one for the second test. Checks pair the
 * values a ThreadManager call emits with the records read back from the database.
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
class ThreadManagerTest {

    private lateinit var threads: ThreadManager
    private lateinit var uid: String

    @Before
    fun setUp() {
        seedDatabase()
        threads = ThreadManagerImpl()
        uid = signIn(name = "Alice").key
        for (id in listOf("m1", "m2")) {
            write("chatrooms/tokyo/messages/$id", mapOf("sendTime" to 1L, "speakerId" to uid, "speakerName" to "Alice", "text" to id))
        }
    }

    @Test
    fun threadLifeFromCreateToDelete() {
        assertEquals(listOf(false), threads.exists("m1").await().values())
        // Creation gets a 20 second wait instead of the default 10.
        val tid = threads.create("m1").await(20000).values().single().key
        // The message's thread field holds the new thread's key.
        assertEquals(tid, read("chatrooms/tokyo/messages/m1/thread"))
        assertEquals(listOf(true), threads.exists("m1").await().values())
        assertEquals("m1", threads.get("m1").await().values().single().messageId)

        assertEquals(listOf(true), threads.follow("m1").await().values())
        // Following adds the user as an unmuted member and indexes the thread under the user with
        // its message id.
        assertEquals(false, read("chatrooms/tokyo/threads/$tid/members/$uid/mute"))
        assertEquals("m1", read("userThreadIndex/$uid/$tid/messageId"))
        assertEquals(listOf(true), threads.enter("m1").await().values())
        assertTrue(threads.getLastEntered("m1").await().values().single() > 0)

        // Empty text sends nothing and yields false.
        assertEquals(listOf(false), threads.send("", tid).await().values())
        assertEquals(listOf(true), threads.send("first", tid).await().values())
        assertEquals(listOf(true), threads.send(byteArrayOf(1, 2), tid).await().values())
        val replies = threads.getReplies(tid, 100).await().values().map { it.value }
        assertEquals("first", replies[0].text)
        // The image bytes are uploaded, and the reply holds a local http URL.
        assertTrue(replies[1].imageUrl!!.startsWith("http://localhost:"))
        assertEquals(listOf("Alice"), replies.map { it.speaker!!.name }.distinct())
        // Counts the text reply and the image reply; the empty send added none.
        assertEquals(2L, read("chatrooms/tokyo/messages/m1/totalReplies"))

        val rid = replies[0].key
        // count = 1 ends the wait after the first value, for a like stream that may not terminate.
        assertEquals(listOf(true), threads.like(rid).await(count = 1).values())
        assertEquals(1L, read("chatrooms/tokyo/threads/$tid/replies/$rid/totalLikes"))
        assertEquals(listOf(true), threads.unlike(rid).await(count = 1).values())
        assertEquals(0L, read("chatrooms/tokyo/threads/$tid/replies/$rid/totalLikes"))

        assertEquals(listOf(true), threads.unfollow("m1").await().values())
        assertNull(read("chatrooms/tokyo/threads/$tid/members"))
        assertNull(read("userThreadIndex/$uid"))
        // After unfollowing, enter yields false.
        assertEquals(listOf(false), threads.enter("m1").await().values())

        assertEquals(listOf(true), threads.delete("m1").await().values())
        assertNull(read("chatrooms/tokyo/threads/$tid"))
        assertNull(read("threadIndex/$tid"))
    }

    @Test
    fun withoutAThreadOrAMessageTheCallsFail() {
        assertEquals("This message has no thread", threads.follow("m2").await().errors().single().message)
        assertEquals("This message has no thread", threads.unfollow("m2").await().errors().single().message)
        assertEquals("Thread not found", threads.get("m2").await().errors().single().message)
        // Unlike follow and unfollow, delete on a message without a thread yields false instead of
        // an error.
        assertEquals(listOf(false), threads.delete("m2").await().values())

        assertEquals("Message not found", threads.exists("missing").await().errors().single().message)
        assertEquals("Message not found", threads.create("missing").await().errors().single().message)
        assertEquals("Reply not found", threads.like("missing").await().errors().single().message)
        // Replies of an unknown thread come back empty and without an error.
        assertEquals(0, threads.getReplies("missing", 100).await().also { it.assertNoErrors() }.valueCount())
    }

    private fun write(path: String, value: Any) {
        FirebaseDatabase.getInstance().reference.child(path).setValue(value)
    }

    private fun read(path: String): Any? = FirebaseDatabase.getInstance().reference.child(path).get().result!!.value

    /** Waits for the end of the stream, or for count values from one that never ends. */
    private fun <T> Flowable<T>.await(timeout: Long = 10000, count: Int = Int.MAX_VALUE): TestSubscriber<T> =
            test().also { waitUntil(timeout) { it.isTerminated || it.valueCount() >= count } }
}
