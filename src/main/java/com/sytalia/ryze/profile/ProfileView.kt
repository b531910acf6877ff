package com.sytalia.ryze.profile

import com.sytalia.ryze.common.mvp.BaseView

/**
 * Callbacks that ProfilePresenter drives to render a profile and its loading state.
 */
interface ProfileView: BaseView {
    fun setAvatar(url: String)
    fun setName(name: String)
    fun setDescription(description: String)
    fun showLoadingIndicator()
    fun hideLoadingIndicator()
    fun showError(message: String)
}
