/*
 * Base for Mosby MVP fragments: the subclass names its layout through getLayout. UiUtils calls for
 * delayed UI work and dialogs are forwarded to a single UiUtilsImpl per fragment, created lazily
 * on first use.
 */
package com.sytalia.ryze.common.mvp

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.sytalia.ryze.common.util.android.UiUtils
import com.sytalia.ryze.common.util.android.UiUtilsImpl
import com.hannesdorfmann.mosby3.mvp.MvpFragment

abstract class BaseFragment<V : BaseView, P : BasePresenter<V>> : MvpFragment<V, P>(), UiUtils {
    private val uiUtils: UiUtils by lazy { UiUtilsImpl() }

    abstract fun getLayout(): Int

    override fun runOnUiThread(runnable: Runnable, delay: Long) = uiUtils.runOnUiThread(runnable, delay)

    override fun showWaitingDialog(context: Context, message: String?) = uiUtils.showWaitingDialog(context, message)

    override fun hideWaitingDialog() = uiUtils.hideWaitingDialog()

    override fun showErrorDialog(context: Context, title: String, message: String, onClickListener: DialogInterface.OnClickListener) = uiUtils.showErrorDialog(context, title, message, onClickListener)

    /**
     * Inflates with attachToRoot false because the fragment manager adds the returned view to the
     * container itself. When inflater is null, it falls back to the superclass result.
     */
    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater?.inflate(getLayout(), container, false) ?: super.onCreateView(inflater, container, savedInstanceState)
}
