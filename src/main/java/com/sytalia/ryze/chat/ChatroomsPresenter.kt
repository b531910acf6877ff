/*
 * Links ChatroomsView to the chatroom and user managers injected from the application component.
 * loadData starts two streams: current-user updates go to the drawer header, and the chatroom
 * index is fetched off the main thread while the loading indicator is shown. show sends a selected
 * index either to a chatroom screen or back to the view as a deeper level. Every view call goes
 * through view?, so nothing happens once no view is attached.
 */
package com.sytalia.ryze.chat

import android.content.Context
import com.sytalia.ryze.RyzeApplication
import com.sytalia.ryze.common.mvp.BasePresenter
import com.sytalia.ryze.data.ChatroomIndex
import com.sytalia.ryze.model.ChatroomManager
import com.sytalia.ryze.model.UserManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import timber.log.Timber

class ChatroomsPresenter(val context: Context) : BasePresenter<ChatroomsView>() {

    @Inject lateinit var chatroomManager: ChatroomManager
    @Inject lateinit var userManager: UserManager

    private var userProfileSubscription: Disposable? = null

    init {
        // Injecting in init fills the lateinit managers before any method can use them.
        RyzeApplication.appComponent.inject(this)
    }

    fun loadData() {
        // Each emission of the current user is passed to the view's drawer header.
        userProfileSubscription = subscribeUserProfile()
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
                .subscribe({ chatroomIndex -> view?.showChatrooms(chatroomIndex) }, {})
    }

    fun editUserProfile(){
        view?.startProfileActivity()
    }

    fun showThreads() {
        view?.startThreadsActivity(userManager.currentUser)
    }

    fun show(chatroomIndex: ChatroomIndex) {
        // An index with an id is a chatroom and opens it. One without an id is a group, shown as
        // another fragment level.
        if (chatroomIndex.id != null) {
            view?.openChatroom(chatroomIndex.id)
        } else {
            view?.showChatrooms(chatroomIndex)
        }
    }

    override fun detachView(retainInstance: Boolean) {
        super.detachView(retainInstance)
        // Stops the drawer header updates; loadData subscribes again when a view is attached.
        userProfileSubscription?.dispose()
    }

    private fun subscribeUserProfile(): Disposable {
        return userManager.currentUserSubject.subscribe {
            view?.showUserProfile(it)
        }
    }
}
