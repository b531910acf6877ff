/*
 * Shows thread rows in a RecyclerView, keeping its own item list and choosing one of three row
 * layouts per item. getItemViewType maps each item to a type, onCreateViewHolder inflates the
 * matching holder, and onBindViewHolder passes the item and the shared ImageLoader to the holder's
 * bind. Callers change the list only through addToStart, addToEnd, delete and update, and each
 * sends the matching change notification. setLayoutManager must be called before addToStart can
 * scroll.
 */
package com.sytalia.ryze.thread.threads

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.sytalia.ryze.R
import com.sytalia.ryze.thread.threads.holders.ImageViewHolder
import com.sytalia.ryze.thread.threads.holders.LinkViewHolder
import com.sytalia.ryze.thread.threads.holders.TextViewHolder
import com.stfalcon.chatkit.commons.ImageLoader

class ThreadsAdapter<DATA : IThreadViewMeta>(private val imageLoader: ImageLoader)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        const val TYPE_TEXT = 0
        const val TYPE_IMAGE = 1
        const val TYPE_LINK = 2
    }

    private var layoutManager: RecyclerView.LayoutManager? = null
    private val items: MutableList<DATA> = mutableListOf()

    /**
     * Base class for row holders. bind receives the item together with the image loader given to
     * the adapter.
     */
    abstract class ViewHolder<in T>(itemView: View)
        : RecyclerView.ViewHolder(itemView) {

        abstract fun bind(data: T, imageLoader: ImageLoader)
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent?.context)
        return when (viewType) {
            TYPE_TEXT -> {
                val view = inflater.inflate(R.layout.layout_thread_item_text, parent, false)
                TextViewHolder(view)
            }
            TYPE_IMAGE -> {
                val view = inflater.inflate(R.layout.layout_thread_item_image, parent, false)
                ImageViewHolder(view)
            }
            TYPE_LINK -> {
                val view = inflater.inflate(R.layout.layout_thread_item_link, parent, false)
                LinkViewHolder(view)
            }
            else -> {
                // getItemViewType only produces the three TYPE_ constants, so any other value is
                // rejected.
                throw RuntimeException("Unknown view type $viewType")
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        val data = items[position]
        // An image wins over a link, so a message with both an image and a URL in its text gets
        // TYPE_IMAGE. The RecyclerView.Adapter default returns 0, which equals TYPE_TEXT.
        return when {
            data.hasImage -> TYPE_IMAGE
            data.hasLink -> TYPE_LINK
            else -> super.getItemViewType(position)
        }
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        // A holder not derived from ViewHolder is left unbound instead of throwing.
        val castedHolder = holder as? ViewHolder<DATA>
        castedHolder?.bind(items[position], imageLoader)
    }

    fun addToStart(data: DATA, scroll: Boolean) {
        items.add(0, data)
        notifyItemInserted(0)

        // Without a layout manager set, the item is still inserted but the list does not scroll.
        layoutManager?.let {
            if (scroll)
                it.scrollToPosition(0)
        }
    }

    fun addToEnd(data: DATA) {
        val position = items.size
        items.add(data)
        notifyItemInserted(position)
    }

    /**
     * Matches by id rather than by object equality, so a freshly built item with the same id
     * removes the shown one. An unknown id does nothing.
     */
    fun delete(data: DATA) {
        items.find {
            it.id == data.id
        }?.let {
            val position = items.indexOf(it)
            items.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    fun update(data: DATA) {
        // An item whose id is not in the list is ignored.
        items.find {
            it.id == data.id
        }?.let {
            val position = items.indexOf(it)
            if (position < 0) {
                return
            }

            items[position] = data
            // A changed time moves the item. With times 300, 200 and 100, updating the 100 item to
            // 400 sorts the list to 400, 300, 200 and redraws every row. An unchanged time redraws
            // only that row.
            if (it.updateTime != data.updateTime) {
                // Newest first
                items.sortWith(Comparator { first, second ->
                    second.updateTime.compareTo(first.updateTime)
                })
                notifyDataSetChanged()
            } else {
                notifyItemChanged(position)
            }
        }
    }

    fun setLayoutManager(layoutManager: RecyclerView.LayoutManager) {
        this.layoutManager = layoutManager
    }

}
