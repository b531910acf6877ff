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
            // A missing url is an error, not the text "null"; the completion below is then ignored.
            snapshot.downloadUrl?.let { emitter.onNext(it.toString()) }
                    ?: emitter.onError(RuntimeException("No download url"))
        }
        emitter.onComplete()
    }

}
