/*
 * Logs a failed task that sends an image to a chat room, through Timber with the exception
 * attached.
 */
package com.sytalia.ryze.model

import com.google.android.gms.tasks.OnFailureListener
import timber.log.Timber

internal object ImageChatSendFailureLogger: OnFailureListener {

    override fun onFailure(e: Exception) {
        Timber.e(e, "Send image to chat room failed.")
    }

}
