/*
 * Subscribes to the favorite-chatroom events of one user and turns each Add, Remove or Change into
 * the matching FavoritesView call. The managers are injected in init, so they are ready before
 * loadFavorites runs. The listening work runs on the io scheduler and results are delivered on the
 * main thread, so view calls touch the UI safely. Only one subscription is kept: a new load or
 * detachView disposes the previous one.
 */
package com.sytalia.ryze.favorites

import com.sytalia.ryze.RyzeApplication
import com.sytalia.ryze.common.mvp.BasePresenter
import com.sytalia.ryze.model.ChatroomManager
import com.sytalia.ryze.model.Operation
import com.sytalia.ryze.model.UserManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import timber.log.Timber
import javax.inject.Inject

class FavoritesPresenter : BasePresenter<FavoritesView>() {

    @Inject
    lateinit var chatroomManager: ChatroomManager

    @Inject
    lateinit var userManager: UserManager

    private var subscription: CompositeDisposable? = null

    init {
        RyzeApplication.appComponent.inject(this)
    }

    fun loadFavorites(userId: String?) {
        // Listen to the favorites of the given user, or of the current user if none is given
        subscription?.dispose()
        subscription = CompositeDisposable()
        subscription?.add(chatroomManager.listenToFavoritesOf(userId ?: userManager.currentUser.key)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Runs on every event, not only the first, so the indicator is hidden as soon
                    // as any data arrives.
                    view?.hideLoadingIndicator()

                    // Events of any other type only hide the indicator.
                    if(it is Operation.Add) {
                        view?.appendChatroom(it.thing)
                    } else if(it is Operation.Remove) {
                        view?.removeChatroom(it.thing)
                    } else if(it is Operation.Change) {
                        view?.updateChatroom(it.thing)
                    }

                }, {
                    // Errors are only logged, and the stream then ends without retrying.
                    Timber.e(it, "Listen to favorites failed")
                }))
    }

    override fun detachView(retainInstance: Boolean) {
        super.detachView(retainInstance)
        // Disposing stops events from reaching a detached view.
        subscription?.dispose()
    }
}
