/*
 * Common presenter base for the app's MVP screens, tied to BaseView.
 */
package com.sytalia.ryze.common.mvp

import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter

open class BasePresenter<V: BaseView> : MvpBasePresenter<V>()
