package com.sytalia.ryze.thread.threads

import android.content.Context
import com.sytalia.ryze.RyzeApplication
import com.sytalia.ryze.common.mvp.BasePresenter
import com.sytalia.ryze.common.util.rxbus.RxBus
import com.sytalia.ryze.event.ViewThreadEvent
import com.sytalia.ryze.model.Operation
import com.sytalia.ryze.model.ThreadManager
import com.sytalia.ryze.model.UserManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import timber.log.Timber
import javax.inject.Inject

/**
 * Streams thread changes for one user to ThreadsView on the main thread, and opens a thread when one
 * of its rows is tapped.
 */
class ThreadsPresenter(context: Context) : BasePresenter<ThreadsView>() {

    @Inject
    lateinit var threadManager: ThreadManager

    @Inject
    lateinit var userManager: UserManager

    private var subscription: CompositeDisposable? = null

    init {
        RyzeApplication.appComponent.inject(this)
    }

    fun loadThreads(userId: String?) {
        // Listen to the threads of the given user, or of the current user if none is given
        subscription?.dispose()
        subscription = CompositeDisposable()
        subscription?.add(threadManager.listenToThreadsOf(userId ?: userManager.currentUser.key)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    view?.hideLoadingIndicator()

                    when (it) {
                        is Operation.Add -> view?.appendThread(it.thing)
                        is Operation.Remove -> view?.removeThread(it.thing)
                        is Operation.Change -> view?.updateThread(it.thing)
                    }
                }, {
                    view?.hideLoadingIndicator()
                    Timber.e(it, "Listen to threads failed")
                }, {
                    view?.hideLoadingIndicator()
                }))

        // Thread rows post their taps with from = "threads".
        subscription?.add(RxBus.default.bus.ofType(ViewThreadEvent::class.java).subscribe {
            if (it.from == "threads") {
                view?.startThreadActivity(it.messageId)
            }
        })
    }

    override fun detachView(retainInstance: Boolean) {
        super.detachView(retainInstance)
        // Stops the listener so events do not reach a detached view.
        subscription?.dispose()
    }
}
