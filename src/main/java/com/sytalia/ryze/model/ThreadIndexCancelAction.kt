/*
 * Detaches the thread index listener for userId when run, reading it from the Ref that
 * ListenToThreadsOfSubscribe fills. If no listener is stored yet, it does nothing.
 */
package com.sytalia.ryze.model

import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.FirebaseDatabase
import io.reactivex.functions.Action
import kotlin.jvm.internal.Ref

class ThreadIndexCancelAction(
    private val listener: Ref.ObjectRef<ChildEventListener?>,
    private val userId: String
) : Action {
    override fun run() {
        if (listener.element != null) {
            FirebaseDatabase.getInstance().reference
                .child("userThreadIndex/$userId")
                .removeEventListener(listener.element!!)
        }
    }
}
