/*
 * Generic tutorial page that takes its layout resource from its arguments, so one class renders
 * every page. newInstance stores the layout id under ARG_LAYOUT_ID.
 */
package com.sytalia.ryze.tutorial

import android.os.Bundle
import android.support.annotation.LayoutRes
import com.sytalia.ryze.fragment.BaseFragment

class TutorialFragment : BaseFragment() {
    /**
     * Throws if arguments were never set, and yields -1 when the key is absent.
     */
    override fun getLayout(): Int = arguments!!.getInt(ARG_LAYOUT_ID, -1)

    companion object {
        const val ARG_LAYOUT_ID = "args_layout_id"

        fun newInstance(@LayoutRes layoutId: Int): TutorialFragment {
            val tutorialFragment = TutorialFragment()
            val args = Bundle()
            args.putInt(ARG_LAYOUT_ID, layoutId)
            tutorialFragment.arguments = args
            return tutorialFragment
        }
    }
}
