/*
 * Hosts a stack of chatroom list screens in its R.id.content child slot and routes selections
 * through its presenter. A selected dialog's index goes to ChatroomsContainerPresenter.show, which
 * either opens the chat screen or calls back showChatrooms to put a new ChatroomsFragment for that
 * index in the slot. Search input set on this fragment is passed through to whichever child
 * currently fills the slot.
 */
package com.sytalia.ryze.chat.chatrooms

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.View
import com.sytalia.ryze.chat.MessagesActivity
import com.sytalia.ryze.chatkit.Dialog
import com.sytalia.ryze.common.mvp.BaseFragment
import com.sytalia.ryze.data.ChatroomIndex
import com.sytalia.ryze.tokyo.R
import io.reactivex.Observable

class ChatroomsContainerFragment : BaseFragment<ChatroomsContainerView, ChatroomsContainerPresenter>(), ChatroomsContainerView, OnChatroomSelectedListener, ChatroomsSearchHandler {

    companion object {

        fun newInstance(): Fragment = ChatroomsContainerFragment()
    }

    /**
     * Forwards to the current child only when it handles search; otherwise reading gives null and
     * a set value is dropped.
     */
    override var searchObservable: Observable<String>?
        get() {
            val fragment = childFragmentManager.findFragmentById(R.id.content)
            return when (fragment is ChatroomsSearchHandler) {
                true -> fragment.searchObservable
                else -> null
            }
        }
        set(value) {
            val fragment = childFragmentManager.findFragmentById(R.id.content)
            if (fragment is ChatroomsSearchHandler) {
                fragment.searchObservable = value
            }
        }

    var chatroomName: String? = null

    override fun getLayout(): Int = com.sytalia.ryze.R.layout.fragment_chatrooms_container

    override fun createPresenter(): ChatroomsContainerPresenter = ChatroomsContainerPresenter()

    /**
     * Stays false until the first list is shown, which keeps that first level off the back stack.
     */
    private var hasFragment: Boolean = false

    private var chatrooms: ChatroomIndex? = null

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        showChatrooms(chatrooms)
    }

    override fun onDialogSelected(dialog: Dialog) {
        presenter.show(chatroomIndex = dialog.chatroomIndex)
    }

    override fun showChatrooms(chatroomIndex: ChatroomIndex?) {
        this.chatroomName = chatroomIndex?.name
        val transaction = childFragmentManager.beginTransaction()
        transaction.setCustomAnimations(com.sytalia.ryze.R.anim.slide_in_right, com.sytalia.ryze.R.anim.slide_out_left, com.sytalia.ryze.R.anim.slide_in_left, com.sytalia.ryze.R.anim.slide_out_right)
        transaction.replace(R.id.content, ChatroomsFragment.newInstance(chatroomIndex))
        // Only deeper levels are pushed, so Back pops to the previous list; the first replace has
        // nothing beneath it to return to.
        if (hasFragment) {
            transaction.addToBackStack(null)
        }
        // Commits even after state is saved, at the cost of losing this transaction if that saved
        // state is restored.
        transaction.commitAllowingStateLoss()

        hasFragment = true
    }

    override fun openChatroom(chatroomId: String) {
        startActivity(Intent(context, MessagesActivity::class.java).putExtra(MessagesActivity.EXTRA_CHATROOM_ID, chatroomId))
    }
}
