/*
 * Reads a user's thread index entries once, emits each one as a ThreadIndex, then completes.
 * Entries arrive in ascending lastUpdated order from the query. A missing user node simply
 * completes with no items.
 */
package com.sytalia.ryze.model

import com.sytalia.ryze.data.ThreadIndex
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import io.reactivex.FlowableEmitter
import io.reactivex.FlowableOnSubscribe

internal class ThreadsOfSubscriber(private val userId: String) : FlowableOnSubscribe<ThreadIndex> {
    override fun subscribe(emitter: FlowableEmitter<ThreadIndex>) {
        val firebaseDatabase = FirebaseDatabase.getInstance()
        firebaseDatabase.reference.child("userThreadIndex/$userId")
                .orderByChild("lastUpdated")
                .addListenerForSingleValueEvent(object : ValueEventListener {
                    override fun onCancelled(error: DatabaseError?) {
                        if (emitter.isCancelled) return
                        if (error != null) {
                            emitter.onError(error.toException())
                        } else {
                            emitter.onError(RuntimeException("Unknown exception"))
                        }
                    }

                    override fun onDataChange(snapshot: DataSnapshot?) {
                        if (snapshot != null && snapshot.exists()) {
                            // Children are iterated in query order, so the emitted indexes are
                            // oldest first by lastUpdated.
                            snapshot.children?.forEach {
                                // A child whose value is not a map is skipped silently instead of
                                // failing the whole read.
                                val value = it.value as? Map<String, Any>
                                if (value != null) {
                                    // The map holds only the child's fields, so the child key is
                                    // added with copy.
                                    val index = ThreadIndex(value).copy(key = it.key)
                                    emitter.onNext(index)
                                }
                            }
                        }
                        emitter.onComplete()
                    }
                })
    }
}
