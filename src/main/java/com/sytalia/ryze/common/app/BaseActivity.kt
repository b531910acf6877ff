/*
 * Base for plain activities: the subclass gives a layout resource through getLayout, and onCreate
 * sets it as the content view. The UiUtils calls for delayed UI work and for waiting and error
 * dialogs are forwarded to a UiUtilsImpl that is created lazily on first use.
 */
package com.sytalia.ryze.common.app

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.sytalia.ryze.common.util.android.UiUtils
import com.sytalia.ryze.common.util.android.UiUtilsImpl

abstract class BaseActivity : AppCompatActivity(), UiUtils {
    private val uiUtils: UiUtils by lazy { UiUtilsImpl() }

    abstract fun getLayout(): Int

    override fun runOnUiThread(runnable: Runnable, delay: Long) = uiUtils.runOnUiThread(runnable, delay)

    override fun showWaitingDialog(context: Context, message: String?) = uiUtils.showWaitingDialog(context, message)

    override fun hideWaitingDialog() = uiUtils.hideWaitingDialog()

    override fun showErrorDialog(context: Context, title: String, message: String, onClickListener: DialogInterface.OnClickListener) = uiUtils.showErrorDialog(context, title, message, onClickListener)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs inside the base onCreate, so a subclass can find its views only after its own
        // super.onCreate call returns.
        setContentView(getLayout())
    }
}
