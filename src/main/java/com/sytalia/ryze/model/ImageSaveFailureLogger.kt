/*
 * Logs a failed task that saves a file to storage, through Timber with the exception attached.
 */
package com.sytalia.ryze.model

import com.google.android.gms.tasks.OnFailureListener
import timber.log.Timber

internal object ImageSaveFailureLogger: OnFailureListener {

    override fun onFailure(e: Exception) {
        Timber.e(e, "Saving file to firebase storage failed.")
    }

}
