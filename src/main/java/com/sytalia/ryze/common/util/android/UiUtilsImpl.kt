/*
 * Implements UiUtils by keeping a reference to at most one waiting dialog built through
 * DialogFactoryImpl and by posting runnables to a main-looper Handler. showWaitingDialog replaces
 * any earlier dialog. hideWaitingDialog dismisses the current one. Error dialogs are built and
 * shown on their own and are not tracked.
 */
package com.sytalia.ryze.common.util.android

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Handler
import android.os.Looper

import com.sytalia.ryze.common.R

class UiUtilsImpl : UiUtils {
    /**
     * Holds the most recent waiting dialog and stays set after hiding, so a repeated hide
     * dismisses an already dismissed dialog, which does nothing.
     */
    private var dialog: Dialog? = null
    private val dialogFactory: DialogFactory by lazy { DialogFactoryImpl() }
    /**
     * Created lazily on first use; the handler binds to the main looper, whichever thread first
     * calls runOnUiThread.
     */
    private val uiThreadHandler: Handler by lazy { Handler(Looper.getMainLooper()) }

    /**
     * The delay is in milliseconds. Zero still queues the runnable behind pending main-thread
     * messages instead of running it inline.
     */
    override fun runOnUiThread(runnable: Runnable, delay: Long) {
        uiThreadHandler.postDelayed(runnable, delay)
    }

    override fun showWaitingDialog(context: Context, message: String?) {
        // An earlier dialog is dismissed before its reference is replaced.
        dialog?.dismiss()
        dialog = dialogFactory.createWaitingDialog(context, message, false)
        dialog?.show()
    }

    override fun hideWaitingDialog() {
        dialog?.dismiss()
    }

    override fun showErrorDialog(context: Context, title: String, message: String, onClickListener: DialogInterface.OnClickListener) {
        val builder = AlertDialog.Builder(context)
        builder.setTitle(title)
            .setPositiveButton(context.getString(R.string.ok), onClickListener)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setMessage(message)
        // Because this alert is not kept in dialog, hideWaitingDialog never closes it. Pressing OK
        // calls onClickListener and then dismisses the alert.
        builder.create().show()
    }
}
