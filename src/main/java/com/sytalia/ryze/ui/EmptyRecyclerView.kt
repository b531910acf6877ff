/*
 * Shows a separate empty view instead of the list while the adapter has no items. The emptyView
 * setter, setAdapter and an observer on the current adapter all run one visibility check, which
 * does nothing until both views exist.
 */
package com.sytalia.ryze.ui

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.View

class EmptyRecyclerView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : RecyclerView(context, attrs, defStyleAttr) {
    /**
     * Assigning re-runs the check, so a newly set empty view at once reflects the adapter already
     * attached.
     */
    var emptyView: View? = null
        set(value) {
            field = value
            checkIfEmpty()
        }

    /**
     * Only change, removal and insertion events re-run the check.
     */
    private val adapterDataObserver = object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() {
            super.onChanged()
            checkIfEmpty()
        }

        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
            super.onItemRangeRemoved(positionStart, itemCount)
            checkIfEmpty()
        }

        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
            super.onItemRangeInserted(positionStart, itemCount)
            checkIfEmpty()
        }
    }

    override fun setAdapter(adapter: Adapter<*>?) {
        // Detaching from the outgoing adapter first stops it from toggling visibility later.
        this.adapter?.unregisterAdapterDataObserver(adapterDataObserver)
        super.setAdapter(adapter)
        this.adapter?.registerAdapterDataObserver(adapterDataObserver)
        checkIfEmpty()
    }


    private fun checkIfEmpty() {
        if (emptyView != null && adapter != null) {
            // Example: itemCount 0 shows emptyView and hides the list; itemCount 3 does the
            // reverse.
            if (adapter!!.itemCount == 0) {
                emptyView?.visibility = View.VISIBLE
                visibility = View.GONE
            } else {
                emptyView?.visibility = View.GONE
                visibility = View.VISIBLE
            }
        }
    }
}
