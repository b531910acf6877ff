/*
 * Wraps Firebase Realtime Database reads and writes for chatrooms and per-user favorites in RxJava
 * Flowables, created lazily so each database call runs once per subscription. One-shot reads use
 * single-value listeners that emit at most one item and then complete, and writes emit true once
 * the database task succeeds. listenToFavoritesOf keeps a child listener open until the subscriber
 * cancels, then resolves each favorite key through get to attach the room's name and images.
 * Favorites live under userFavoriteIndex, keyed by user key and then chatroom id, with a server
 * timestamp as the value.
 */
package com.sytalia.ryze.model

import com.sytalia.ryze.RyzeApplication
import com.sytalia.ryze.data.Chatroom
import com.sytalia.ryze.data.ChatroomIndex
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ServerValue
import com.google.firebase.database.ValueEventListener
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import javax.inject.Inject

/**
 * Holds no state besides the injected userManager; every Flowable builds its own database
 * reference and listener when it is subscribed.
 */
class ChatroomManagerImpl : ChatroomManager {

    /**
     * isFavorited, favorite and unfavorite read currentUser.key inside their create blocks, so the
     * user current at subscription time is used, not the one at construction.
     */
    @Inject lateinit var userManager: UserManager

    init {
        // Injection runs during construction, so userManager is set before any method on the
        // instance can be called.
        RyzeApplication.appComponent.inject(this)
    }

    /**
     * Reads chatroomIndex2 once. A missing node or a value that is not a map completes without an
     * item, so subscribers must allow an empty result rather than expect exactly one index.
     */
    override fun getIndex(): Flowable<ChatroomIndex> =
        Flowable.create<ChatroomIndex>({ emitter ->
            FirebaseDatabase.getInstance().reference.child("chatroomIndex2")
                .addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot?) {
                    // Skips both emission and completion once the subscriber has cancelled; the
                    // same guard opens every callback below.
                    if (emitter.isCancelled) {
                        return
                    }
                    snapshot?.let {
                        if (it.exists()) {
                            val value = it.value
                            if (value is Map<*, *>)
                                emitter.onNext(ChatroomIndex(value))
                        }
                    }
                    // Reached whether or not an item was emitted, including when the snapshot is
                    // null.
                    emitter.onComplete()
                }

                override fun onCancelled(error: DatabaseError?) {
                    if (emitter.isCancelled) {
                        return
                    }
                    // A null error still fails the stream with a generic exception, so the
                    // Flowable always terminates from this callback.
                    error?.let {
                        emitter.onError(it.toException())
                    } ?: emitter.onError(RuntimeException("Unknown error"))
                }
            })
        }, BackpressureStrategy.BUFFER)

    /**
     * Reads one chatroom by id once; the Chatroom built from the map is passed through copy with
     * the snapshot key, which equals chatroomId.
     */
    override fun get(chatroomId: String): Flowable<Chatroom> =
        Flowable.create<Chatroom>({ emitter ->
            FirebaseDatabase.getInstance().reference.child("chatrooms").child(chatroomId)
                .addListenerForSingleValueEvent(object : ValueEventListener {
                    override fun onDataChange(snapshot: DataSnapshot?) {
                        if (emitter.isCancelled) {
                            return
                        }
                        snapshot?.let {
                            if (it.exists()) {
                                val chatroom = it.value
                                // An existing node whose value is not a map emits nothing and only
                                // completes, unlike a missing node, which errors.
                                if (chatroom is Map<*, *>) {
                                    emitter.onNext(Chatroom(chatroom).copy(it.key))
                                }
                            } else {
                                // A room that does not exist is an error, as a missing message is
                                // for getRoomOf; the completion below is then ignored.
                                emitter.onError(RuntimeException("Chatroom not found"))
                            }
                        }
                        emitter.onComplete()
                    }

                    override fun onCancelled(error: DatabaseError?) {
                        if (emitter.isCancelled) {
                            return
                        }
                        error?.let {
                            emitter.onError(it.toException())
                        } ?: emitter.onError(RuntimeException("Unknown error"))
                    }
                })
        }, BackpressureStrategy.BUFFER)

    /**
     * Checks only whether the favorite node exists for the current user; its timestamp is not
     * read. Emits true or false and completes, while a null snapshot completes with no item.
     */
    override fun isFavorited(chatroomId: String): Flowable<Boolean> =
        Flowable.create<Boolean>({ emitter ->
            FirebaseDatabase.getInstance().reference.child("userFavoriteIndex")
                .child(userManager.currentUser.key).child(chatroomId)
                .addListenerForSingleValueEvent(object : ValueEventListener {
                    override fun onCancelled(error: DatabaseError?) {
                        if (emitter.isCancelled) {
                            return
                        }
                        error?.let {
                            emitter.onError(error.toException())
                        } ?: emitter.onError(RuntimeException("Unknown error"))
                    }

                    override fun onDataChange(snapshot: DataSnapshot?) {
                        if (emitter.isCancelled) {
                            return
                        }
                        snapshot?.let {
                            if (snapshot.exists()) {
                                emitter.onNext(true)
                            } else {
                                emitter.onNext(false)
                            }
                        }
                        emitter.onComplete()
                    }

                })
        }, BackpressureStrategy.BUFFER)

    /**
     * Stores ServerValue.TIMESTAMP, which the server replaces with its own time in milliseconds;
     * listenToFavoritesOf relies on that value arriving as a Long. Favoriting the same room again
     * overwrites the timestamp, which a live favorites stream reports as a Change.
     */
    override fun favorite(chatroomId: String): Flowable<Boolean> =
        Flowable.create<Boolean>({ emitter ->
            FirebaseDatabase.getInstance().reference.child("userFavoriteIndex")
                .child(userManager.currentUser.key).child(chatroomId)
                .setValue(ServerValue.TIMESTAMP)
                .addOnSuccessListener {
                    if (emitter.isCancelled) {
                        return@addOnSuccessListener
                    }
                    // Emits true only on success; failures go to onError, so this stream never
                    // emits false.
                    emitter.onNext(true)
                    emitter.onComplete()
                }
                .addOnFailureListener {
                    if (emitter.isCancelled) {
                        return@addOnFailureListener
                    }
                    emitter.onError(it)
                }

        }, BackpressureStrategy.BUFFER)

    /**
     * Deleting the node is what a live listenToFavoritesOf stream for the same user reports as a
     * Remove operation.
     */
    override fun unfavorite(chatroomId: String): Flowable<Boolean> =
        Flowable.create<Boolean>({ emitter ->
            FirebaseDatabase.getInstance().reference.child("userFavoriteIndex")
                .child(userManager.currentUser.key).child(chatroomId)
                .removeValue()
                .addOnSuccessListener {
                    if (emitter.isCancelled) {
                        return@addOnSuccessListener
                    }
                    emitter.onNext(true)
                    emitter.onComplete()
                }
                .addOnFailureListener {
                    if (emitter.isCancelled) {
                        return@addOnFailureListener
                    }
                    emitter.onError(it)
                }

        }, BackpressureStrategy.BUFFER)

    /**
     * Starts with an Add for every favorite already present, because a child listener reports
     * existing children as added when it is attached, then follows later additions, changes and
     * removals.
     */
    override fun listenToFavoritesOf(userId: String): Flowable<Operation<ChatroomManager.ChatroomMeta>> {
        // Kept so the listener can be detached when the subscription is cancelled
        var listener: ChildEventListener? = null
        // Raw events carry the pair of chatroom id and favorite timestamp; the timestamp is
        // dropped once the meta is built in the flatMap below.
        return Flowable.create<Operation<Pair<String, Long>>>({ emitter ->
            listener = object : ChildEventListener {
                override fun onCancelled(error: DatabaseError?) {
                    if (emitter.isCancelled) {
                        return
                    }
                    error?.let {
                        emitter.onError(it.toException())
                    } ?: emitter.onError(RuntimeException("Unknown exception"))

                }

                override fun onChildChanged(snapshot: DataSnapshot?, previousChildName: String?) {
                    if (emitter.isCancelled) {
                        return
                    }
                    snapshot?.let {
                        if (it.exists()) {
                            val timestamp = it.value
                            // A child whose value is not a Long is skipped without error.
                            if (timestamp is Long) {
                                emitter.onNext(Operation.Change(Pair(it.key, timestamp)))
                            }
                        }
                    }
                }

                override fun onChildAdded(snapshot: DataSnapshot?, previousChildName: String?) {
                    if (emitter.isCancelled) {
                        return
                    }
                    snapshot?.let {
                        if (it.exists()) {
                            val timestamp = it.value
                            if (timestamp is Long) {
                                emitter.onNext(Operation.Add(Pair(it.key, timestamp)))
                            }
                        }
                    }
                }

                override fun onChildRemoved(snapshot: DataSnapshot?) {
                    if (emitter.isCancelled) {
                        return
                    }
                    snapshot?.let {
                        if (it.exists()) {
                            val timestamp = it.value
                            if (timestamp is Long) {
                                // A removed child's snapshot holds its last value, so the same
                                // Long check decides whether the removal is emitted.
                                emitter.onNext(Operation.Remove(Pair(it.key, timestamp)))
                            }
                        }
                    }
                }

                // Reordering is ignored because the emitted operations carry no position.
                override fun onChildMoved(snapshot: DataSnapshot?, previousChildName: String?) {}
            }
            // Attached only on subscription. None of these callbacks complete the stream, so the
            // listener stays active until doOnCancel removes it.
            FirebaseDatabase.getInstance().reference.child("userFavoriteIndex")
                .child(userId)
                .addChildEventListener(listener)

        }, BackpressureStrategy.BUFFER).doOnCancel {
            // Removes the same listener instance from the same path. The flatMap that follows
            // calls get once per operation and merges results as they arrive rather than in event
            // order. Any lookup error, such as a chatroom missing under chatrooms, ends the whole
            // stream; for example, a Remove for room r1 still reads chatrooms/r1 to fill the
            // meta's name and images.
            listener?.let {
                FirebaseDatabase.getInstance().reference.child("userFavoriteIndex")
                    .child(userId)
                    .removeEventListener(it)
            }
        }.flatMap {  operation ->
            get(operation.value.first).map { c -> when (operation) {
                is Operation.Add ->
                    Operation.Add(ChatroomManager.ChatroomMeta(operation.value.first, c.name, c.photoUrl, c.iconUrl))
                is Operation.Remove ->
                    Operation.Remove(ChatroomManager.ChatroomMeta(operation.value.first, c.name, c.photoUrl, c.iconUrl))
                is Operation.Change ->
                    Operation.Change(ChatroomManager.ChatroomMeta(operation.value.first, c.name, c.photoUrl, c.iconUrl))
            } }
        }
    }
}
