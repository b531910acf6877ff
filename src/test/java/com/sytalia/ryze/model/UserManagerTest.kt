/*
 * Checks the user manager: saving and reading back a user, storing a location, and uploading an
 * avatar whose URL is saved on the user. Each test seeds the database and signs in where needed.
 * await subscribes to the returned Observable and waits for it to end.
 */
package com.sytalia.ryze.model

import com.google.firebase.database.FirebaseDatabase
import com.sytalia.ryze.app
import com.sytalia.ryze.seedDatabase
import com.sytalia.ryze.signIn
import com.sytalia.ryze.waitUntil
import io.reactivex.Observable
import io.reactivex.observers.TestObserver
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class UserManagerTest {

    /**
     * A getter, so each use reads app.userManager anew.
     */
    private val users get() = app.userManager

    @Before
    fun setUp() {
        seedDatabase()
    }

    @Test
    fun savedUserReadsBackWithLocationWhereUserReadsIt() {
        // While signed out, update yields false.
        assertEquals(listOf(false), users.update(35.68, 139.76).await().values())

        val uid = signIn(name = "Alice").key
        users.save(users.currentUser.copy(description = "hello")).await()
        val saved = users.get(uid).await().values().single()
        assertEquals(listOf(uid, "Alice", "hello"), listOf(saved.key, saved.name, saved.description))
        // An unknown id yields a user with an empty key rather than an error.
        assertEquals("", users.get("nobody").await().values().single().key)

        assertEquals(listOf(true), users.update(35.68, 139.76).await().values())
        val location = users.get(uid).await().values().single().location!!
        assertEquals(listOf(35.68, 139.76), listOf(location.lat, location.lng))
        // updatedAt gets a positive time when the location is stored.
        assertTrue(location.updatedAt > 0)
    }

    @Test
    fun avatarUploadStoresBytesAndSavesTheirUrl() {
        val user = signIn(name = "Alice")
        val image = byteArrayOf(7, 8, 9)
        val url = users.setAvatar(user, image).await().values().single().photo

        // Fetching the returned URL gives back the exact uploaded bytes.
        assertArrayEquals(image, URL(url).readBytes())
        assertEquals(url, FirebaseDatabase.getInstance().reference.child("users/${user.key}/photo").get().result!!.value)
        // The current user gets the new photo and keeps its name.
        assertEquals(url, users.currentUser.photo)
        assertEquals("Alice", users.currentUser.name)
    }

    private fun <T> Observable<T>.await(): TestObserver<T> = test().also { waitUntil { it.isTerminated } }
}
