/*
 * Wraps the chatkit dialogs list adapter so the shown dialogs can be narrowed by a text query. The
 * constructor's list is kept as the source list. setItems gives the base adapter a copy and keeps
 * the list it was handed, and each add override updates both. getFilter returns one lazily built
 * ValueFilter: its background pass picks source dialogs by name, then publishResults swaps the
 * result in through setItems and redraws.
 */
package com.sytalia.ryze.chat.chatrooms

import android.widget.Filter
import android.widget.Filterable
import com.stfalcon.chatkit.commons.ImageLoader
import com.stfalcon.chatkit.commons.models.IDialog
import com.stfalcon.chatkit.dialogs.DialogsListAdapter

internal class ChatroomsAdapter<DIALOG : IDialog<*>>(
        itemLayoutId: Int,
        holderClass: Class<out DialogsListAdapter.BaseDialogViewHolder<out IDialog<*>>>?,
        imageLoader: ImageLoader?,
        private val originalItems: MutableList<DIALOG>?
) : DialogsListAdapter<DIALOG>(itemLayoutId, holderClass, imageLoader), Filterable {

    private var filteredItems: MutableList<DIALOG>? = null

    init {
        // filteredItems starts as the same list object as originalItems, so adds made before any
        // filtering also grow the source list the filter reads.
        setItems(originalItems)
    }

    override fun setItems(items: MutableList<DIALOG>?) {
        // The base adapter gets its own copy, so each add reaches it and filteredItems once.
        super.setItems(items?.toMutableList())
        this.filteredItems = items
    }

    override fun addItem(dialog: DIALOG) {
        super.addItem(dialog)
        filteredItems?.add(dialog)
    }

    override fun addItem(position: Int, dialog: DIALOG) {
        super.addItem(position, dialog)
        filteredItems?.add(position, dialog)
    }

    override fun addItems(newItems: MutableList<DIALOG>?) {
        super.addItems(newItems)
        newItems?.let {
            // Creates the list when no items were ever set, so addAll has a target.
            filteredItems = filteredItems ?: mutableListOf()
            filteredItems?.addAll(newItems)
        }
    }

    override fun getFilter(): Filter {
        return valueFilter
    }

    private val valueFilter: ValueFilter by lazy { ValueFilter() }

    inner class ValueFilter : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val results = FilterResults()
            // Matches a case-insensitive substring of dialogName; for example the query "gen"
            // keeps a dialog named "General", since "general" contains "gen". A null or empty
            // query returns the whole source list.
            when (!constraint.isNullOrEmpty()) {
                true -> {
                    //Filter Logic
                    val filteredValues = originalItems
                            ?.mapNotNull { if (it.dialogName.toLowerCase().contains(constraint.toString().toLowerCase())) it else null }
                            ?.toMutableList()

                    results.count = filteredValues?.size ?: 0
                    results.values = filteredValues
                }
                else -> {
                    results.count = originalItems?.size ?: 0
                    results.values = originalItems
                }
            }
            return results
        }

        /**
         * Skips the update when values is null or not a list.
         */
        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            (results?.values as? MutableList<DIALOG>?)?.also {
                setItems(it)
                notifyDataSetChanged()
            }
        }
    }
}
