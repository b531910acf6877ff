/*
 * Shows the list of threads and reacts to presenter callbacks. Each callback turns a
 * ThreadManager.ThreadIndexMeta into a ThreadViewMeta and adds, updates or removes it in a
 * ThreadsAdapter. onViewCreated builds the adapter and layout manager, creates the avatar visitor,
 * and then asks the presenter to load threads for the optional user id held in the arguments.
 * Speaker and member users pass through the avatar visitor before the item reaches the adapter.
 */
package com.sytalia.ryze.thread.threads

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.sytalia.ryze.R
import com.sytalia.ryze.chatkit.UserVisitor
import com.sytalia.ryze.chatkit.avatar.AvatarVisitor
import com.sytalia.ryze.common.mvp.BaseFragment
import com.sytalia.ryze.model.ThreadManager
import com.sytalia.ryze.thread.ThreadActivity
import kotlinx.android.synthetic.main.fragment_threads.*

class ThreadsFragment : BaseFragment<ThreadsView, ThreadsPresenter>(), ThreadsView {
    companion object {
        const val EXTRA_USER_ID = "extra_user_id"

        /**
         * Create a new threads fragment.
         * @param userId
         *          Optional - the user id passed to the presenter when loading threads.
         */
        fun newInstance(userId: String?): ThreadsFragment {
            val fragment = ThreadsFragment()
            // With a null id no arguments are set, so onViewCreated later reads a null user id.
            if (userId != null) {
                val arguments = Bundle()
                arguments.putString(EXTRA_USER_ID, userId)
                fragment.arguments = arguments
            }

            return fragment
        }
    }

    override fun getLayout(): Int = R.layout.fragment_threads

    override fun createPresenter(): ThreadsPresenter = ThreadsPresenter(context)

    private lateinit var threadsAdapter: ThreadsAdapter<in ThreadViewMeta>
    private lateinit var avatarVisitor: UserVisitor

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpThreadList()

        // Both lateinit fields are assigned before loadThreads because appendThread and
        // updateThread use them. Reading an unassigned lateinit field throws.
        avatarVisitor = AvatarVisitor(resources)

        presenter.loadThreads(arguments?.getString(EXTRA_USER_ID))
    }

    override fun showLoadingIndicator() {
        showWaitingDialog(context, "")
    }

    override fun hideLoadingIndicator() {
        hideWaitingDialog()
    }

    private fun setUpThreadList() {
        threadsAdapter = ThreadsAdapter(com.sytalia.ryze.chatkit.ImageLoader(context))
        threadList.adapter = threadsAdapter

        val layoutManager = LinearLayoutManager(context)
        threadList.layoutManager = layoutManager

        // The adapter keeps this manager so it can scroll to the top when appendThread adds a
        // thread.
        threadsAdapter.setLayoutManager(layoutManager)

        threadList.emptyView = emptyView
    }

    override fun appendThread(threadIndex: ThreadManager.ThreadIndexMeta) {
        val threadMeta = ThreadViewMeta(threadIndex)
        threadMeta.speaker?.accept(avatarVisitor)
        threadMeta.members.forEach {
            it.accept(avatarVisitor)
        }

        // New threads go to the top, and the list scrolls there.
        threadsAdapter.addToStart(threadMeta, true)
    }

    override fun removeThread(threadIndex: ThreadManager.ThreadIndexMeta) {
        // delete compares only the id, so the avatar visitor is not applied here.
        threadsAdapter.delete(ThreadViewMeta(threadIndex))
    }

    override fun updateThread(threadIndex: ThreadManager.ThreadIndexMeta) {
        val threadMeta = ThreadViewMeta(threadIndex)
        threadMeta.speaker?.accept(avatarVisitor)
        threadMeta.members.forEach {
            it.accept(avatarVisitor)
        }

        threadsAdapter.update(threadMeta)
    }

    override fun startThreadActivity(messageId: String) {
        val intent = Intent(context, ThreadActivity::class.java)
        intent.putExtra(ThreadActivity.EXTRA_MESSAGE_ID, messageId)
        startActivity(intent)
    }
}
