/*
 * Fixed app values; the two flags report whether the application id contains each chatroom ID,
 * ignoring case.
 */
package com.sytalia.ryze

object Constants {
    const val DATE_HEADER_FORMAT = "yyyy/MM/dd"

    const val TERMS_OF_SERVICE_URL = "http://vr.app-terms.example/terms"

    const val TOKYO_CHATROOM_ID = "tokyo"
    const val TTIH_CHATROOM_ID = "ttih"

    /**
     * The application id contains "tokyo" but not "ttih", so TOKYO_SYTALIA is true and
     * TTIH_SYTALIA is false.
     */
    val TOKYO_SYTALIA: Boolean
        get() = BuildConfig.APPLICATION_ID.contains(TOKYO_CHATROOM_ID, ignoreCase = true)

    val TTIH_SYTALIA: Boolean
        get() = BuildConfig.APPLICATION_ID.contains(TTIH_CHATROOM_ID, ignoreCase = true)
}
