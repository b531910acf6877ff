/*
 * Declares account operations for the user, from sign-in through profile changes to sign-out, each
 * returning an Observable. The current user is exposed both as a BehaviorSubject, which replays
 * its latest value to new subscribers, and as a plain value.
 */
package com.sytalia.ryze.model

import com.sytalia.ryze.data.User
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

interface UserManager {

    fun signInAnonymously(): Observable<User>

    fun signInWithEmailAndPassword(email: String, password: String): Observable<User>

    fun save(user: User): Observable<User>

    fun setAvatar(user: User, image: ByteArray): Observable<User>

    fun update(lat: Double, lng: Double): Observable<Boolean>

    fun linkWithFacebook(token: String): Observable<User>

    fun get(uid: String): Observable<User>

    val currentUserSubject: BehaviorSubject<User>

    val currentUser: User

    val fcmId: String?

    val unreadNotification: Observable<Boolean>

    fun setUnreadNotification(to: Boolean): Observable<Boolean>

    fun signOut()

    /**
     * Provider id strings for email-and-password and Facebook accounts.
     */
    companion object {

        val EMAIL_PROVIDER_ID = "password"

        val FACEBOOK_PROVIDER_ID = "facebook.com"
    }
}
