package com.sytalia.ryze.profile

import android.content.Context

import com.sytalia.ryze.R
import com.sytalia.ryze.RyzeApplication
import com.sytalia.ryze.common.mvp.BasePresenter
import com.sytalia.ryze.model.UserManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

import timber.log.Timber

/**
 * Fetches a user through the injected UserManager and pushes the result into a ProfileView.
 * Dependency injection happens in the constructor, so userManager is ready before loadData runs.
 * Work runs on the io scheduler and view updates on the main thread. Every view call is null-safe,
 * so results arriving after detach are dropped.
 */
class ProfilePresenter(private val context: Context): BasePresenter<ProfileView>() {
    @Inject
    lateinit var userManager: UserManager

    private var subscription: Disposable? = null

    init {
        RyzeApplication.appComponent.inject(this)
    }

    fun loadData(userId: String?) {
        // A null id reports the error at once and never touches userManager.
        if (userId == null) {
            view?.showError(context.getString(R.string.load_profile_failed))
            return
        }

        subscription = userManager.get(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    view?.showLoadingIndicator()
                }
                .doOnComplete {
                    view?.hideLoadingIndicator()
                }
                .subscribe({
                    // The indicator is hidden on the first item as well as on completion.
                    view?.hideLoadingIndicator()
                    view?.setAvatar(it.photo)
                    view?.setName(it.name)
                    // Description is optional, and setDescription is called only when it is
                    // present.
                    it.description?.let { view?.setDescription(it) }
                }, {
                    view?.hideLoadingIndicator()
                    Timber.e(it, "Load user profile failed")
                    view?.showError(context.getString(R.string.load_profile_failed))
                })
    }

    override fun detachView(retainInstance: Boolean) {
        super.detachView(retainInstance)
        // Stops the fetch so its result does not hold the view and its context.
        subscription?.dispose()
    }
}
