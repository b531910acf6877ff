/*
 * Removes a message's thread record from its chatroom and reports whether anything was deleted:
 * true after a successful removal, false when the message had no thread, or the removal's error.
 * The work starts anew for each subscription.
 */
package com.sytalia.ryze.model

import com.sytalia.ryze.data.Message
import com.google.firebase.database.FirebaseDatabase
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.functions.Function

internal object DeleteMapper : Function<Message, Flowable<Boolean>> {

    override fun apply(data: Message): Flowable<Boolean> {

        // BUFFER keeps the single value until downstream requests it.
        return Flowable.create<Boolean>({ emitter ->

            if (emitter.isCancelled) {
                return@create
            }

            if (data.thread != null) {
                // data.thread is used directly as the child key under threads.
                FirebaseDatabase.getInstance()
                        .reference
                        .child("/chatrooms/${data.chatroom?.key}/threads/${data.thread}")
                        .removeValue()
                        .addOnSuccessListener {
                            emitter.onNext(true)
                            emitter.onComplete()
                        }
                        .addOnFailureListener { error ->
                            emitter.onError(error)
                        }
            } else {
                // No thread attached to the message, nothing to delete
                emitter.onNext(false)
                emitter.onComplete()
            }
        }, BackpressureStrategy.BUFFER)
    }
}
