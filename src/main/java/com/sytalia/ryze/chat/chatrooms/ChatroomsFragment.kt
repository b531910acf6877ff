/*
 * Shows one level of a chatroom index as a sorted, searchable list. newInstance stores the index,
 * onViewCreated hands it to ChatroomsPresenter, and showData builds a ChatroomsAdapter of Dialog
 * items, asking the presenter to load when it gets no index. Taps are reported to an
 * OnChatroomSelectedListener taken from the parent fragment or the host activity. Each string from
 * an assigned search observable is fed to the adapter's filter.
 */
package com.sytalia.ryze.chat.chatrooms

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DividerItemDecoration
import android.view.View
import com.sytalia.ryze.R
import com.sytalia.ryze.chat.chatrooms.holders.ChatroomViewHolder
import com.sytalia.ryze.chatkit.Dialog
import com.sytalia.ryze.common.mvp.BaseFragment
import com.sytalia.ryze.data.ChatroomIndex
import com.stfalcon.chatkit.commons.ImageLoader
import com.stfalcon.chatkit.dialogs.DialogsList
import com.stfalcon.chatkit.dialogs.DialogsListAdapter
import io.reactivex.Observable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import timber.log.Timber

class ChatroomsFragment : BaseFragment<ChatroomsView, ChatroomsPresenter>(), ChatroomsView, ChatroomsSearchHandler {

    override var searchObservable: Observable<String>? = null
        set(value) {
            // Each assignment subscribes to the given observable; strings that arrive before the
            // adapter exists are ignored.
            value?.subscribe(object : Consumer<String> {
                override fun accept(t: String?) {
                    Timber.d("Search: $t")
                    adapter?.filter?.filter(t)
                }
            }, Consumer<Throwable> {
                Timber.e(it, "Something wrong")
            }, Action {
                Timber.d("complete")
            })
        }

    companion object {
        fun newInstance(chatrooms: ChatroomIndex?): ChatroomsFragment {
            return ChatroomsFragment().apply {
                this.chatrooms = chatrooms
            }
        }
    }

    override fun getLayout(): Int = R.layout.fragment_chatrooms

    override fun createPresenter(): ChatroomsPresenter = ChatroomsPresenter(context)

    /**
     * Set in onViewCreated; showData reads it, so showData must run after the view is created.
     */
    private lateinit var imageLoader: ImageLoader

    private var adapter: ChatroomsAdapter<Dialog>? = null

    private var onDialogSelectedCallback: OnChatroomSelectedListener? = null

    private var chatrooms: ChatroomIndex? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // onAttach runs before onCreate, so when this fragment is nested the parent fragment
        // replaces any listener taken from the activity.
        attachToParentFragment()
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        imageLoader = com.sytalia.ryze.chatkit.ImageLoader(context)
        presenter.chatrooms = chatrooms
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // Keeps a listener already set, and otherwise takes the host context when it implements
        // the interface.
        if (onDialogSelectedCallback == null) {
            onDialogSelectedCallback = context as? OnChatroomSelectedListener
        }
    }

    private fun attachToParentFragment() {
        parentFragment?.also {
            // A parent that does not implement the listener leaves the callback null.
            onDialogSelectedCallback = parentFragment as? OnChatroomSelectedListener
        }
    }

    // ----------- LOADING
    override fun showLoadingIndicator() {
        showWaitingDialog(context, "")
    }

    override fun hideLoadingIndicator() {
        hideWaitingDialog()
    }

    override fun showData(chatrooms: ChatroomIndex?) {
        if (chatrooms == null) {
            presenter.loadChatrooms()
        } else {
            activity.title = chatrooms.name

            // Builds one Dialog per child entry and orders them by priority, highest first: with
            // priorities 3 and 1, comparing 3 against 1 gives 1 - 3 = -2, so 3 comes first.
            val items = chatrooms.children?.map { Dialog(key = it.key, chatroomIndex = it.value) }
                    ?.sortedWith(Comparator<Dialog> { t, t2 ->
                        t2.chatroomIndex.priority.toInt() - t.chatroomIndex.priority.toInt()
                    })
                    ?.toMutableList()

            adapter = ChatroomsAdapter<Dialog>(R.layout.layout_item_chatroom, ChatroomViewHolder::class.java, imageLoader, items)

            adapter?.setOnDialogClickListener(object : DialogsListAdapter.OnDialogClickListener<Dialog> {
                override fun onDialogClick(dialog: Dialog) {
                    onDialogSelectedCallback?.onDialogSelected(dialog = dialog)
                }
            })


            val dividerDecoration = DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
            // ColorDrawable reports no intrinsic size by itself, so width and height come from its
            // bounds, which DividerItemDecoration reads to size each divider.
            val drawableDecor = object : ColorDrawable(ContextCompat.getColor(context, R.color.colorPrimaryDark)) {
                override fun getIntrinsicHeight(): Int {
                    return Math.abs(this.bounds.bottom - this.bounds.top)
                }

                override fun getIntrinsicWidth(): Int {
                    return Math.abs(this.bounds.right - this.bounds.left)
                }
            }
            // Makes the divider a square of the span_1 dimension, truncated to whole pixels.
            context.resources.getDimension(R.dimen.span_1).toInt().also {
                drawableDecor.setBounds(0, 0, it, it)
                dividerDecoration.setDrawable(drawableDecor)
            }

            view.findViewById<DialogsList>(R.id.dialogsList).addItemDecoration(dividerDecoration)
            view.findViewById<DialogsList>(R.id.dialogsList).setAdapter(adapter, false)
        }
    }
}
