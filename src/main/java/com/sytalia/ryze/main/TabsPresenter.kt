/*
 * Presenter for TabsView that adds nothing to BasePresenter.
 */
package com.sytalia.ryze.main

import com.sytalia.ryze.common.mvp.BasePresenter

class TabsPresenter : BasePresenter<TabsView>()
