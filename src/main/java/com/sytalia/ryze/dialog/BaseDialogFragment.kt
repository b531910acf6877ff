/*
 * Base for dialog fragments: each subclass names a layout resource, which onCreateView inflates.
 */
package com.sytalia.ryze.dialog

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.sytalia.ryze.common.util.android.UiUtils
import com.sytalia.ryze.common.util.android.UiUtilsImpl

abstract class BaseDialogFragment: DialogFragment() {
    /**
     * Created on first access, once per fragment instance.
     */
    val uiUtils: UiUtils by lazy { UiUtilsImpl() }

    abstract val layout: Int

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflates without attaching to container; with a null inflater it falls back to the
        // superclass view.
        return inflater?.inflate(layout, container, false)
                ?: super.onCreateView(inflater, container, savedInstanceState)
    }
}
