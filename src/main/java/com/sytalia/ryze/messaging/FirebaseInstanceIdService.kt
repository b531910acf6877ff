/*
 * Keeps the logged-in user's stored messaging token current. On token refresh it copies the token
 * held by UserManager onto the current user and saves it.
 */
package com.sytalia.ryze.messaging

import com.sytalia.ryze.AppSettings
import com.sytalia.ryze.RyzeApplication
import com.sytalia.ryze.data.User
import com.sytalia.ryze.model.UserManager

import javax.inject.Inject

import timber.log.Timber

class FirebaseInstanceIdService : com.google.firebase.iid.FirebaseInstanceIdService() {

    @Inject
    lateinit var appSettings: AppSettings

    @Inject
    lateinit var userManager: UserManager

    /**
     * Injection runs at construction, so the lateinit fields are set before any callback reads
     * them.
     */
    init {
        RyzeApplication.appComponent.inject(this)
    }

    override fun onTokenRefresh() {
        userManager.fcmId?.let { sendRegistrationToServer(it) }
    }

    /**
     * Saves the token on the current user, if one is logged in.
     *
     * @param token The new token.
     */
    fun sendRegistrationToServer(token: String) {
        if(userManager.currentUser != User.nullObject) {
            // Only fcmId changes on the copy, and a failed save is logged, not retried.
            userManager.save(userManager.currentUser.copy(fcmId = token))
                    .subscribe({ Timber.d("User saved") }, { e -> Timber.e(e, "Save user failed") })
        }
    }
}
