/*
 * Builds the waiting dialog as a plain Dialog whose content comes from the layout_waiting_dialog
 * resource, with no title bar, no cancel by back press or outside touch, and a transparent,
 * undimmed window.
 */
package com.sytalia.ryze.common.util.android

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.Window
import android.view.WindowManager

import com.sytalia.ryze.common.R

class DialogFactoryImpl: DialogFactory {
    override fun createWaitingDialog(context: Context, message: String?, cancelable: Boolean): Dialog {
        val inflater = LayoutInflater.from(context)
        val dialog = Dialog(context)
        // The title feature has to be requested before setContentView, or the window throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window!!.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        // Inflating with a null parent means the root layout params from the XML are not applied.
        dialog.setContentView(inflater.inflate(R.layout.layout_waiting_dialog, null))
        return dialog
    }
}
