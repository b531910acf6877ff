/*
 * Provides chat messages as RxJava Flowables backed by Firebase Realtime Database, and writes text
 * messages, image messages, joins, likes, mutes and deletes. Most reads either start from a room
 * id or find it from a message id with getRoomOf. They load the room through chatroomManager.get
 * and pass it to a mapper object that produces messages or message operations. getSpeaker and, on
 * the list and listen paths, bindRepliedByUser then add user data to each message. Listener
 * streams share Ref holders between the object that attaches a listener and a doOnCancel action,
 * so that cancelling detaches that same listener.
 */
package com.sytalia.ryze.model

import android.text.TextUtils
import com.sytalia.ryze.RyzeApplication
import com.sytalia.ryze.data.Message
import com.sytalia.ryze.data.User
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ServerValue
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageMetadata
import io.reactivex.BackpressureStrategy.BUFFER
import io.reactivex.Flowable
import io.reactivex.Flowable.combineLatest
import kotlin.jvm.internal.Ref
import javax.inject.Inject

class ChatManagerImpl : ChatManager {

    // Dependencies
    @Inject lateinit var chatroomManager: ChatroomManager
    @Inject lateinit var userManager: UserManager

    /**
     * Nearly every method reads the two lateinit fields above, so this injection must fill them
     * before any call is made.
     */
    init {
        RyzeApplication.appComponent.inject(this)
    }


    /**
     * Unlike getLast and listenTo, the result carries its speaker but gets no bindRepliedByUser
     * step.
     */
    override fun getMessage(messageId: String): Flowable<Message> =
            getRoomOf(messageId)
                    .flatMap { chatroomManager.get(it) }
                    .flatMap(MessageLookup(messageId))
                    .flatMap { getSpeaker(it) }


    /**
     * The stream emits nothing until the whole batch is collected and sorted by SendTimeAscendingComparator, so it
     * has to complete before any item arrives.
     */
    override fun getLast(roomId: String, limit: Int): Flowable<Operation<Message>> =
            chatroomManager
                    .get(roomId)
                    .flatMap(LastMessagesLookup(roomId, limit))
                    .flatMapIterable(MessageListIdentity)
                    .flatMap { getSpeaker(it) }
                    .flatMap { bindRepliedByUser(it) }
                    .map(SpeakerAddMapper)
                    .toSortedList(SendTimeAscendingComparator)
                    .toFlowable()
                    .flatMapIterable(MessageOperationListIdentity)


    /**
     * No getSpeaker or bindRepliedByUser step runs here, so operations come out exactly as
     * MessagesForChatroom builds them; it gets this manager as a callback target.
     */
    override fun listenToMessage(messageId: String): Flowable<Operation<Message>> =
            getRoomOf(messageId)
                    .flatMap { chatroomManager.get(it) }
                    .flatMap(MessagesForChatroom(this, messageId))


    /**
     * Builds one page as a single list. Messages go through the NotEndingAtMessage filter for
     * endingAtMessageId, get user data added, are wrapped by MessageAddMapper and are sorted with
     * SendTimeComparator. Because of toSortedList, the list is emitted only after the upstream
     * completes, and an empty page gives one empty list.
     */
    override fun getMessagesOf(roomId: String, endingAtMessageId: String, amount: Int)
            : Flowable<List<Operation<Message>>> =
            chatroomManager
                    .get(roomId)
                    .flatMap(MessagesLookup(roomId, amount, endingAtMessageId))
                    .flatMapIterable(MessageListIdentity)
                    .filter(NotEndingAtMessage(endingAtMessageId))
                    .flatMap { getSpeaker(it) }
                    .flatMap { bindRepliedByUser(it) }
                    .map(MessageAddMapper)
                    .toSortedList(SendTimeComparator)
                    .toFlowable()


    /**
     * Unlike getLast, nothing is batched or sorted here: each operation is passed on as soon as
     * the mapper emits it and its speaker and reply user are added.
     */
    override fun listenTo(roomId: String): Flowable<Operation<Message>> {
        // Captured once when listenTo is called, before subscription, and handed to ListenToMapper as
        // the start time of this listener.
        val startTime = System.currentTimeMillis()
        // Listener holders are shared with the cancel action so the listeners can be detached
        val addListener = Ref.ObjectRef<ChildEventListener?>()
        val removeListener = Ref.ObjectRef<ChildEventListener?>()
        val changeListener = Ref.ObjectRef<ChildEventListener?>()

        // ListenToDisposer gets the same three holders, so it can only detach listeners that
        // ListenToMapper has stored in them; if cancel comes before they are filled, each holder
        // still holds null.
        return chatroomManager.get(roomId)
                .flatMap(ListenToMapper(
                        this,
                        addListener,
                        removeListener,
                        changeListener,
                        roomId,
                        startTime))

                .flatMap { op -> getSpeaker(op) }
                .flatMap { op -> bindRepliedByUser(op) }
                .doOnCancel(
                        ListenToDisposer(
                            addListener,
                            roomId,
                            removeListener,
                            changeListener))
    }

    /**
     * Keeps the kind of the operation (Add, Remove or Change) and replaces only its message with
     * the speaker-enriched copy. Because this when is an expression, it must cover every Operation
     * subtype.
     */
    internal fun getSpeaker(op: Operation<Message>): Flowable<Operation<Message>> =
            when (op) {
                is Operation.Add -> getSpeaker(op.thing)
                        .map { Operation.Add(it) }
                is Operation.Remove -> getSpeaker(op.thing)
                        .map { Operation.Remove(it) }
                is Operation.Change -> getSpeaker(op.thing)
                        .map { Operation.Change(it) }
            }

    /**
     * combineLatest emits the message again for each user value that userManager.get produces, so
     * an updated user record re-emits the same message with the new speaker. If the user stream
     * never emits, the message is never emitted either.
     */
    private fun getSpeaker(message: Message): Flowable<Message> =
            Flowable.just(message) // emit message
                    .flatMap {
                        // flat map it to one that fetches their speaker
                        combineLatest(
                                // latest message
                                Flowable.just(it),
                                // speaker of message
                                userManager.get(it.speakerId)
                                    .toFlowable(BUFFER),
                                SpeakerMerger)
                    }

    /**
     * Has the same shape as the operation overload of getSpeaker, so the kind of operation
     * survives adding the reply user.
     */
    private fun bindRepliedByUser(op: Operation<Message>): Flowable<Operation<Message>> =
            when (op) {
                is Operation.Add -> bindRepliedByUser(op.thing)
                        .map { Operation.Add(it) }
                is Operation.Remove -> bindRepliedByUser(op.thing)
                        .map { Operation.Remove(it) }
                is Operation.Change -> bindRepliedByUser(op.thing)
                        .map { Operation.Change(it) }
            }


    /**
     * RepliedByUserMapper gets both this manager and the original message, as well as the message
     * flowing in from just.
     */
    private fun bindRepliedByUser(message: Message): Flowable<Message> =
            Flowable.just(message)
                    .flatMap(RepliedByUserMapper(this, message))


    /**
     * With BUFFER, every list that ThreadMembersSubscriber emits is queued while the downstream is
     * slow.
     */
    override fun getMembersOf(threadId: String): Flowable<List<String>> =
            Flowable.create(ThreadMembersSubscriber(threadId), BUFFER)


    override fun sendMessageTo(chatroomId: String, text: String) {
        // Empty text returns before anything is written.
        if (TextUtils.isEmpty(text)) return

        val currentUser = userManager.currentUser
        // The database replaces ServerValue.TIMESTAMP with its own time, so sendTime follows the
        // server clock, not the device clock.
        val message = mutableMapOf(
                "sendTime" to ServerValue.TIMESTAMP,
                "speakerId" to currentUser.key,
                "speakerName" to currentUser.name,
                "text" to text)

        // push() creates a new unique key, so two sends never overwrite each other. The write
        // result is not observed here, while sendImageToChatRoom logs failures.
        FirebaseDatabase
                .getInstance().reference
                .child("chatrooms")
                .child(chatroomId)
                .child("messages")
                .push()
                .setValue(message)
    }


    /**
     * The content type is always image/jpeg, whatever bytes are passed in. Reusing a filename in
     * the same room writes to the same storage path.
     */
    override fun sendImageTo(chatroomId: String, image: ByteArray, filename: String) {
        // Uploads the image to storage, then posts its URL to the chatroom
        FirebaseStorage
                .getInstance().reference
                .child("chatrooms")
                .child(chatroomId)
                .child("images")
                .child(filename)
                .putBytes(image, StorageMetadata.Builder().setContentType("image/jpeg").build())
                .addOnSuccessListener { snapshot ->
                    val uploadedImageUrl = snapshot.downloadUrl.toString()
                    // The chat message is written only after the upload succeeds; when the upload
                    // fails, only ImageSaveFailureLogger runs.
                    sendImageToChatRoom(chatroomId, uploadedImageUrl)
                }
                .addOnFailureListener(ImageSaveFailureLogger)
    }


    override fun join(chatroomId: String, userId: String): Flowable<Boolean> {
        // An empty key on the current user returns a single false without checking membership.
        // Note that this check is on the current user, while membership is checked for userId.
        if (userManager.currentUser.key.isEmpty()) return Flowable.just(false)

        // JoinMapper receives each membership result for this chatroom and userId.
        return isMemberOf(chatroomId, userId)
                .flatMap(JoinMapper(this, chatroomId, userId))
    }


    private fun isMemberOf(chatroomId: String, userId: String): Flowable<Boolean> =
            Flowable.create(MembershipSubscriber(chatroomId, userId), BUFFER)


    override fun like(messageId: String): Flowable<Boolean> =
            getRoomOf(messageId)
                    .flatMap(LikeMapper(this, messageId))


    override fun unlike(messageId: String): Flowable<Boolean> =
            getRoomOf(messageId)
                    .flatMap(UnlikeMapper(this, messageId))


    override fun mute(chatroomId: String): Flowable<Boolean> {
        val currentUser = userManager.currentUser
        // mute, unmute and isMuted each return a single false when the current user equals
        // User.nullObject, without touching the database.
        if (currentUser == User.nullObject) return Flowable.just(false)

        return Flowable.create(MuteSource(chatroomId, currentUser), BUFFER)
    }


    override fun unmute(chatroomId: String): Flowable<Boolean> {
        val currentUser = userManager.currentUser
        if (currentUser == User.nullObject) return Flowable.just(false)

        return Flowable.create(UnmuteOnSubscribe(chatroomId, currentUser), BUFFER)
    }


    override fun isMuted(chatroomId: String): Flowable<Boolean> {
        val currentUser = userManager.currentUser
        if (currentUser == User.nullObject) return Flowable.just(false)

        return Flowable.create(MutedSubscriber(chatroomId, currentUser), BUFFER)
    }


    /**
     * getMessage, listenToMessage, like, unlike and delete each begin here, and each room id
     * emitted by RoomIdSubscriber drives the next step.
     */
    private fun getRoomOf(messageId: String): Flowable<String> =
            Flowable.create(RoomIdSubscriber(messageId), BUFFER)


    private fun sendImageToChatRoom(roomId: String, imageUrl: String) {
        if (TextUtils.isEmpty(imageUrl)) return

        val currentUser = userManager.currentUser
        // text is set to the literal Photo next to imageUrl, while sendMessageTo writes no
        // imageUrl field.
        val message = mutableMapOf(
                "sendTime" to ServerValue.TIMESTAMP,
                "speakerId" to currentUser.key,
                "speakerName" to currentUser.name,
                "imageUrl" to imageUrl,
                "text" to "Photo")

        FirebaseDatabase
                .getInstance().reference
                .child("chatrooms")
                .child(roomId)
                .child("messages")
                .push()
                .setValue(message)
                .addOnFailureListener(ImageChatSendFailureLogger)
    }


    /**
     * Unlike LikeMapper and UnlikeMapper, DeleteMessageMapper gets only the message id and not
     * this manager.
     */
    override fun delete(messageId: String): Flowable<Boolean> =
            getRoomOf(messageId)
                    .flatMap(DeleteMessageMapper(messageId))


    override fun listenToLikesOf(userId: String): Flowable<Operation<Message>> {
        // The holder is filled inside LikesSubscriber and read by LikesListenerRemover on cancel to
        // detach that same listener.
        val childEventListener = Ref.ObjectRef<ChildEventListener?>()

        return Flowable
                .create(LikesSubscriber(childEventListener, userId), BUFFER)
                .doOnCancel(LikesListenerRemover(childEventListener, userId))
                .flatMap {
                    // Each value must be a Pair whose first element is the message id String; for
                    // example, Pair("m1", x) loads m1 through getMessage. Any other shape throws
                    // ClassCastException inside flatMap, which ends the stream with that error.
                    val messageId = (it.value as Pair<*,*>).first as String
                    getMessage(messageId)
                            .map(LikesOperationMapper(it))
                            // A like removed together with its message finds nothing to load; it
                            // is still passed on as a removal of that key.
                            .onErrorResumeNext { e: Throwable ->
                                if (it is Operation.Remove) Flowable.just<Operation<Message>>(Operation.Remove(Message(key = messageId)))
                                else Flowable.error<Operation<Message>>(e)
                            }
                }

    }
}
