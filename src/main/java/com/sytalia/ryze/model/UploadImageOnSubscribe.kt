/*
 * Starts a JPEG upload to Firebase Storage each time the Flowable is subscribed, under the
 * chatroom's thread images folder. Subscribe returns at once; the outcome reaches the emitter
 * later through the success and failure listeners.
 */
package com.sytalia.ryze.model

import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageMetadata
import io.reactivex.FlowableEmitter
import io.reactivex.FlowableOnSubscribe
import java.util.UUID

class UploadImageOnSubscribe(private val chatroomId: String,
                             private val threadId: String,
                             private val data: ByteArray) : FlowableOnSubscribe<String> {
    override fun subscribe(emitter: FlowableEmitter<String>) {
        val metadata = StorageMetadata.Builder()
            .setContentType("image/jpg")
            .build()

        // A random UUID file name keeps each upload from overwriting earlier images in the same
        // thread.
        FirebaseStorage.getInstance().reference
            .child("chatrooms").child(chatroomId).child("threads").child(threadId).child("images")
            .child("${UUID.randomUUID()}.jpg")
            .putBytes(data, metadata)
            .addOnSuccessListener(UploadSuccessListener(emitter))
            .addOnFailureListener(UploadImageFailureListener(emitter))
    }
}
