/*
 * Inflates each subclass's layout resource into the container without attaching it, and falls back
 * to the default view when no inflater is given.
 */
package com.sytalia.ryze.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

abstract class BaseFragment : Fragment() {
    abstract fun getLayout(): Int

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(getLayout(), container, false) ?: super.onCreateView(inflater, container, savedInstanceState)
    }
}
