package com.sytalia.ryze.thread.threads

import com.sytalia.ryze.common.mvp.BaseView
import com.sytalia.ryze.model.ThreadManager

/**
 * Contract ThreadsPresenter drives; each thread call takes an index meta whose thread key keys the
 * row.
 */
interface ThreadsView: BaseView {
    fun showLoadingIndicator()
    fun hideLoadingIndicator()
    fun appendThread(threadIndex: ThreadManager.ThreadIndexMeta)
    fun removeThread(threadIndex: ThreadManager.ThreadIndexMeta)
    fun updateThread(threadIndex: ThreadManager.ThreadIndexMeta)
    fun startThreadActivity(messageId: String)
}
