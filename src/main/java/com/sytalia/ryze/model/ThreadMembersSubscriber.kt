/*
 * Reads a thread's members node under threadIndex once from Firebase and emits the member keys as
 * one list, then completes. A missing node yields an empty list rather than an error.
 */
package com.sytalia.ryze.model

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import io.reactivex.FlowableEmitter
import io.reactivex.FlowableOnSubscribe

class ThreadMembersSubscriber(private val threadId: String): FlowableOnSubscribe<List<String>> {
    override fun subscribe(emitter: FlowableEmitter<List<String>>) {
        val reference = FirebaseDatabase.getInstance().reference
        reference.child("threadIndex/$threadId/members").addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onCancelled(error: DatabaseError?) {
                // Both callbacks return early once downstream has cancelled, so nothing is sent to
                // a disposed subscriber.
                if (emitter.isCancelled) return
                if (error != null) {
                    emitter.onError(error.toException())
                } else {
                    emitter.onError(RuntimeException("Unknown exception"))
                }
            }

            override fun onDataChange(snapshot: DataSnapshot?) {
                if (emitter.isCancelled) return
                // Only the child keys are used, not their values; children keyed a and b give [a,
                // b].
                if (snapshot != null && snapshot.exists()) {
                    snapshot.children?.map {
                        it.key
                    }?.apply {
                        emitter.onNext(this)
                    }
                } else {
                    // A null or absent node still produces a value, an empty list, before
                    // completion.
                    emitter.onNext(listOf())
                }
                emitter.onComplete()
            }
        })
    }
}
