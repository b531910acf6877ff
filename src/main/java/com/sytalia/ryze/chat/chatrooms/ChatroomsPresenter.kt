/*
 * Loads the chatroom index from ChatroomManager on an IO thread and hands it to the attached view
 * on the main thread. A loading indicator brackets the request, and a settable property lets a
 * caller push an index to the view directly.
 */
package com.sytalia.ryze.chat.chatrooms

import android.annotation.SuppressLint
import android.content.Context
import com.sytalia.ryze.RyzeApplication
import com.sytalia.ryze.common.mvp.BasePresenter
import com.sytalia.ryze.data.ChatroomIndex
import com.sytalia.ryze.model.ChatroomManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import timber.log.Timber

class ChatroomsPresenter(val context: Context) : BasePresenter<ChatroomsView>() {

    /**
     * Injection runs during construction, so chatroomManager is set before loadChatrooms can be
     * called.
     */
    init {
        RyzeApplication.appComponent.inject(this)
    }

    @Inject
    lateinit var chatroomManager: ChatroomManager

    @SuppressLint("CheckResult")
    fun loadChatrooms() {
        // The indicator is shown on subscription and hidden on completion or on error, so a failed
        // load does not leave it showing.
        chatroomManager.getIndex()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { view?.showLoadingIndicator() }
                .doOnComplete { view?.hideLoadingIndicator() }
                .doOnError { error ->
                    view?.hideLoadingIndicator()
                    Timber.e(error, "Error occurred when get chatroom index")
                }
                // The error is already handled by doOnError, so its consumer has nothing left to do.
                .subscribe({ index -> view?.showData(index) }, {})
    }

    /**
     * Assigning this property, null included, forwards the value to the view at once if a view is
     * attached.
     */
    var chatrooms: ChatroomIndex? = null
        set(value) {
            field = value
            view?.showData(value)
        }
}
