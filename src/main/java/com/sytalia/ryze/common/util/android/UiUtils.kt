/*
 * UI helpers for posting delayed work to the main thread, showing and hiding one waiting dialog,
 * and showing error alerts.
 */
package com.sytalia.ryze.common.util.android

import android.content.Context
import android.content.DialogInterface

interface UiUtils {
    fun runOnUiThread(runnable: Runnable, delay: Long)
    fun showWaitingDialog(context: Context, message: String?)
    fun hideWaitingDialog()
    fun showErrorDialog(context: Context, title: String, message: String, onClickListener: DialogInterface.OnClickListener)
}
