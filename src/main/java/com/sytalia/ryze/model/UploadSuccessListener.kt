package com.sytalia.ryze.model

import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.storage.UploadTask

import io.reactivex.FlowableEmitter

/**
 * Emits the uploaded file's download url as a string, then completes.
 */
class UploadSuccessListener(private val emitter: FlowableEmitter<String>) : OnSuccessListener<UploadTask.TaskSnapshot> {

    override fun onSuccess(snapshot: UploadTask.TaskSnapshot) {
        if (!emitter.isCancelled) {
            // The template turns the url into text, so a null url comes out as "null", not as an
            // error.
            emitter.onNext("${snapshot.downloadUrl}")
        }
        emitter.onComplete()
    }

}
