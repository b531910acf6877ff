/*
 * Detaches a child listener from the given user's node under userLikedIndex when run. The listener
 * comes from a holder filled at subscription, so the call does nothing if none was stored.
 */
package com.sytalia.ryze.model

import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.FirebaseDatabase
import io.reactivex.functions.Action
import kotlin.jvm.internal.Ref

internal class LikesListenerRemover(
        private val listener: Ref.ObjectRef<ChildEventListener?>,
        private val userId: String
) : Action {

    override fun run() {
        listener.element
                ?.let {
                    FirebaseDatabase.getInstance().reference
                            .child("userLikedIndex")
                            .child(userId)
                            .removeEventListener(it)
                }
    }

}
