/*
 * Provides the same layout handling and UiUtils forwarding as the plain base activity, but builds
 * on Mosby's MvpActivity. A subclass therefore also fixes a view type V and a presenter P, which
 * must be a BasePresenter<V>.
 */
package com.sytalia.ryze.common.mvp

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import com.sytalia.ryze.common.util.android.UiUtils
import com.sytalia.ryze.common.util.android.UiUtilsImpl
import com.hannesdorfmann.mosby3.mvp.MvpActivity

abstract class BaseActivity<V : BaseView, P : BasePresenter<V>> : MvpActivity<V, P>(), UiUtils {
    /**
     * lazy creates one UiUtilsImpl per activity on the first forwarded call, and every later call
     * reuses it. This means hideWaitingDialog reaches the same instance that handled
     * showWaitingDialog.
     */
    private val uiUtils: UiUtils by lazy { UiUtilsImpl() }

    abstract fun getLayout(): Int

    override fun runOnUiThread(runnable: Runnable, delay: Long) = uiUtils.runOnUiThread(runnable, delay)

    override fun showWaitingDialog(context: Context, message: String?) = uiUtils.showWaitingDialog(context, message)

    override fun hideWaitingDialog() = uiUtils.hideWaitingDialog()

    override fun showErrorDialog(context: Context, title: String, message: String, onClickListener: DialogInterface.OnClickListener) = uiUtils.showErrorDialog(context, title, message, onClickListener)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayout())
    }
}
