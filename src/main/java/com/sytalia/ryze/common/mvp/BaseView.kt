/*
 * Shared view interface for MVP screens; it adds nothing to MvpView.
 */
package com.sytalia.ryze.common.mvp

import com.hannesdorfmann.mosby3.mvp.MvpView

interface BaseView : MvpView
