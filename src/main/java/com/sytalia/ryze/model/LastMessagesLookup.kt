/*
 * Fetches the newest messages of a chatroom from Firebase once and emits them as one list. The
 * query path comes from roomId, not from the chatroom passed to apply, which is only attached to
 * each parsed message.
 */
package com.sytalia.ryze.model

import com.sytalia.ryze.data.Chatroom
import com.sytalia.ryze.data.Message
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableOnSubscribe
import io.reactivex.functions.Function

class LastMessagesLookup(private val roomId: String,
                         private val limit: Int) : Function<Chatroom, Flowable<List<Message>>> {
    override fun apply(chatroom: Chatroom): Flowable<List<Message>> {
        return Flowable.create<List<Message>>(FlowableOnSubscribe { emitter ->
            val reference = FirebaseDatabase.getInstance().reference
            // Ordering by sendTime and then limitToLast keeps the limit messages with the highest
            // sendTime; for example, a limit of 20 over 50 messages returns the latest 20.
            reference.child("chatrooms/" + roomId + "/messages").orderByChild("sendTime").limitToLast(limit).addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onCancelled(error: DatabaseError?) {
                    if (error != null) {
                        emitter.onError(error.toException())
                    } else {
                        emitter.onError(RuntimeException("Unknown error"))
                    }
                }

                override fun onDataChange(snapshot: DataSnapshot?) {
                    if (snapshot != null) {
                        // A child whose value is not a map still yields a Message with just its
                        // key, so the list holds one entry per child.
                        snapshot.children?.map {
                            (it.value as? Map<*, *>)?.run{
                                Message(this)
                            }?.copy(key = it.key, chatroom = chatroom) ?: Message(key = it.key)
                        }?.apply {
                            emitter.onNext(this)
                        }
                    }
                    // This completes even when the snapshot is null, in which case no list was
                    // emitted.
                    emitter.onComplete()
                }
            })
        }, BackpressureStrategy.BUFFER)
    }
}
