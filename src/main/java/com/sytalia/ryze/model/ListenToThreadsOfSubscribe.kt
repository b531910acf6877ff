/*
 * Subscription logic for a user's thread index stream. It creates a ThreadIndexChildListener on
 * the emitter, stores it in the shared Ref, and attaches it to the userThreadIndex path for
 * userId. A ThreadIndexCancelAction given the same Ref and userId reads that listener to detach
 * it.
 */
package com.sytalia.ryze.model

import com.sytalia.ryze.data.ThreadIndex
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.FirebaseDatabase
import io.reactivex.FlowableEmitter
import io.reactivex.FlowableOnSubscribe
import kotlin.jvm.internal.Ref

class ListenToThreadsOfSubscribe(
    private val listener: Ref.ObjectRef<ChildEventListener?>,
    private val userId: String
) : FlowableOnSubscribe<Operation<ThreadIndex>> {
    override fun subscribe(emitter: FlowableEmitter<Operation<ThreadIndex>>) {
        listener.element = ThreadIndexChildListener(emitter)

        FirebaseDatabase.getInstance().reference
            .child("userThreadIndex/$userId")
            .addChildEventListener(listener.element!!)
    }
}
