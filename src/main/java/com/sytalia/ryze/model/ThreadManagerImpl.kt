/*
 * Implements ThreadManager by chaining RxJava Flowables. Most calls start with one lookup: a
 * message from chatManager, a chatroom id from getChatroomIdByThread, or reply metadata from
 * getReplyMetaBy. Each then flatMaps into a helper object that does the rest of the work. Streams
 * that yield replies go through getSpeaker, which pairs each message with its user from
 * userManager. Listener streams keep their ChildEventListener in Ref.ObjectRef holders created for
 * each call.
 */
package com.sytalia.ryze.model

import android.text.TextUtils

import com.sytalia.ryze.RyzeApplication
import com.sytalia.ryze.data.Message
import com.sytalia.ryze.data.User
import com.sytalia.ryze.model.ThreadManager.ThreadIndexMeta
import com.google.firebase.database.ChildEventListener

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable

import javax.inject.Inject

import kotlin.jvm.internal.Ref

class ThreadManagerImpl : ThreadManager {
    /**
     * Injection runs in init, before any method can run. The lateinit fields below have no
     * initializers, so they cannot overwrite what inject sets.
     */
    init {
        RyzeApplication.appComponent.inject(this)
    }

    @Inject
    lateinit var chatManager: ChatManager

    @Inject
    lateinit var userManager: UserManager

    override fun get(messageId: String) =
        chatManager.getMessage(messageId)
            .flatMap(GetThreadFunction)

    override fun create(messageId: String) =
        chatManager.getMessage(messageId)
            .flatMap(CreateThreadMapper(this, messageId))

    /**
     * Only wraps CreateInternalSubscriber in a buffering Flowable, so no work happens until the
     * returned stream is subscribed.
     */
    internal fun createInternal(messageId: String, chatroomId: String) =
        Flowable.create(
            CreateInternalSubscriber(messageId, chatroomId),
            BackpressureStrategy.BUFFER
        )

    override fun getReply(replyId: String) =
        getReplyMetaBy(replyId)
            .flatMap(ReplyFlowableFactory(replyId))

    /**
     * Every item from getLast is passed through RepliesAddMapper after its speaker has been bound.
     */
    override fun getReplies(of: String, limit: Int): Flowable<Operation<Message>> {
        return getLast(of, limit)
            .map(RepliesAddMapper)
    }

    /**
     * LastRepliesFunction is given the chatroom id, so the lookup must run first. Each resulting
     * operation is then paired with its speaker.
     */
    private fun getLast(threadId: String, limit: Int) =
        getChatroomIdByThread(threadId)
            .flatMap(LastRepliesFunction(threadId, limit))
            .flatMap { getSpeaker(it) }

    private fun getChatroomIdByThread(threadId: String) =
        Flowable.create(
            ChatroomIdSubscriber(threadId),
            BackpressureStrategy.BUFFER
        )

    /**
     * There is no else branch, so this compiles as an expression only while Add, Remove and Change
     * cover every Operation. Each kind goes through its own mapper.
     */
    private fun getSpeaker(op: Operation<Message>) =
        when (op) {
            is Operation.Add -> getSpeaker(op.thing)
                .map(SpeakerAddMapper)

            is Operation.Remove -> getSpeaker(op.thing)
                .map(SpeakerRemoveMapper)

            is Operation.Change -> getSpeaker(op.thing)
                .map(SpeakerChangeMapper)
        }

    private fun getSpeaker(reply: Message) =
        Flowable.just(reply)
            .flatMap {
                // The reply is emitted once, so output follows the user stream. There is one item
                // per user emission, and nothing at all if userManager.get never emits.
                Flowable.combineLatest(
                    Flowable.just(it),
                    userManager.get(it.speakerId)
                        .toFlowable(BackpressureStrategy.BUFFER),
                    SpeakerMerger
                )
            }

    override fun send(text: String, to: String): Flowable<Boolean> {
        // Empty or null text returns false at once, without looking up the chatroom.
        if (TextUtils.isEmpty(text)) {
            return Flowable.just(false)
        } else {
            return getChatroomIdByThread(to)
                .flatMap(SendTextMapper(this, text, to))
        }
    }

    override fun send(image: ByteArray, to: String) =
        getChatroomIdByThread(to)
            .flatMap {
                // Flowable.just emits a single id, so zip emits at most one id–upload pair. It
                // emits nothing until uploadImage emits.
                Flowable.zip(
                    Flowable.just(it),
                    uploadImage(image, to, it),
                    IdUrlPairFunction
                )
            }
            .flatMap(SendImageMapper(this, to))

    /**
     * The chatroom id arrives as of and goes to UploadImageOnSubscribe first; the call above
     * passes (image, to, chatroomId).
     */
    private fun uploadImage(data: ByteArray, to: String, of: String) =
        Flowable.create(
            UploadImageOnSubscribe(of, to, data),
            BackpressureStrategy.BUFFER
        )

    override fun like(replyId: String) =
        getReplyMetaBy(replyId)
            .flatMap(LikeFlatMapper(this, replyId))

    override fun unlike(replyId: String) =
        getReplyMetaBy(replyId)
            .flatMap(UnlikeFlatMapper(this, replyId))

    /**
     * Each call builds a new ReplyMetaSubscriber, so every subscription runs its own lookup.
     */
    private fun getReplyMetaBy(replyId: String) =
        Flowable.create(
            ReplyMetaSubscriber(replyId),
            BackpressureStrategy.BUFFER
        )

    override fun enter(messageId: String) =
        chatManager.getMessage(messageId)
            .flatMap(EnterMapper(this, messageId))

    override fun exists(messageId: String) =
        chatManager.getMessage(messageId)
            .map(ExistsMapper)

    override fun listenTo(threadId: String): Flowable<Operation<Message>> {
        // The timestamp is taken when listenTo is called, not when the stream is subscribed.
        val startTime = System.currentTimeMillis()
        // Holders shared with the mapper, which fills them while listening
        val addListener = Ref.ObjectRef<ChildEventListener?>()
        val changeListener = Ref.ObjectRef<ChildEventListener?>()
        return getChatroomIdByThread(threadId)
            .flatMap(
                ListenToFunction(
                    addListener,
                    changeListener,
                    threadId,
                    startTime
                )
            )
            .flatMap { getSpeaker(it) }
    }

    /**
     * Uses the same chain as getLast but with LastRepliesFlatMapper, and emits the speaker-bound
     * operations without mapping them further.
     */
    override fun getLastReplies(of: String, limit: Int) =
        getChatroomIdByThread(of)
            .flatMap(LastRepliesFlatMapper(of, limit))
            .flatMap { getSpeaker(it) }

    /**
     * toSortedList only emits after the whole chain completes, so the index source and every bound
     * message and member stream must finish before any thread is returned; the list is then
     * flattened back into single items in ThreadIndexAddComparator order.
     */
    override fun getThreadsOf(userId: String): Flowable<Operation<ThreadIndexMeta>> =
        Flowable.create(
            ThreadsOfSubscriber(userId),
            BackpressureStrategy.BUFFER
        )
            .flatMap { bindMessage(ThreadIndexMeta(it, null, null)) }
            .flatMap { bindMembers(it) }
            .map(ThreadIndexAddMapper)
            .toSortedList(ThreadIndexAddComparator)
            .toFlowable()
            .flatMapIterable(ThreadIndexListIdentity)

    /**
     * combineLatest re-emits the index meta each time the bound message stream emits.
     */
    internal fun bindMessage(threadIndexData: ThreadIndexMeta) =
        Flowable.just(threadIndexData)
            .flatMap {
                Flowable.combineLatest(
                    Flowable.just(it),
                    chatManager.getMessage(it.threadIndex.messageId),
                    BindMessageCombiner
                )
            }

    /**
     * A null members map is treated as empty. queryMembers then emits an empty list, so the index
     * still passes through with no members bound.
     */
    internal fun bindMembers(threadIndexData: ThreadIndexMeta) =
        Flowable.just(threadIndexData)
            .flatMap {
                Flowable.combineLatest(
                    Flowable.just(it),
                    queryMembers(it.threadIndex.members ?: mutableMapOf()),
                    BindMembersCombiner
                )
            }

    /**
     * flatMap does not keep key order, so the user list may be in a different order from the keys.
     * toList emits only after every user stream completes.
     */
    private fun queryMembers(members: Map<String, Boolean>) =
        Flowable.fromIterable(members.keys)
            .flatMap {
                userManager.get(it)
                    .toFlowable(BackpressureStrategy.BUFFER)
            }
            .toList()
            .toFlowable()

    /**
     * doOnCancel sits above map and flatMap, so cancelling anywhere downstream reaches it and runs
     * ThreadIndexCancelAction with the same holder.
     */
    override fun listenToThreadsOf(userId: String): Flowable<Operation<ThreadIndexMeta>> {
        // Shared with the cancel action so it can detach the registered listener
        val listenerRef = Ref.ObjectRef<ChildEventListener?>()
        listenerRef.element = null
        return Flowable.create(
            ListenToThreadsOfSubscribe(listenerRef, userId),
            BackpressureStrategy.BUFFER
        )
            .doOnCancel(ThreadIndexCancelAction(listenerRef, userId))
            .map(ThreadIndexToMeta)
            .flatMap(ListenToThreadsOfFlow(this))
    }

    override fun getLastEntered(messageId: String) =
        chatManager.getMessage(messageId)
            .flatMap(GetLastEnteredFunction(this, messageId))

    override fun delete(messageId: String) =
        chatManager.getMessage(messageId)
            .flatMap(DeleteMapper)

    override fun follow(messageId: String): Flowable<Boolean> {
        // Signed-out callers are detected by comparing with User.nullObject. They get false
        // without any message lookup.
        val currentUser = userManager.currentUser
        if (currentUser != User.nullObject) {
            return chatManager.getMessage(messageId)
                .flatMap(FollowFunction(currentUser))
        } else {
            return Flowable.just(false)
        }
    }

    override fun unfollow(messageId: String): Flowable<Boolean> {
        // Same guard as follow: without a current user the result is false and chatManager is
        // never called.
        val currentUser = userManager.currentUser
        if (currentUser != User.nullObject) {
            return chatManager.getMessage(messageId)
                .flatMap(UnfollowMapper(currentUser))
        } else {
            return Flowable.just(false)
        }
    }

    /**
     * Goes through reply metadata rather than chatManager, like like and unlike.
     */
    override fun deleteReply(replyId: String) =
        getReplyMetaBy(replyId)
            .flatMap(DeleteReplyMapper(replyId))
}
