/*
 * Contract for building a waiting dialog from a given context.
 */
package com.sytalia.ryze.common.util.android

import android.app.Dialog
import android.content.Context

interface DialogFactory {
    fun createWaitingDialog(context: Context, message: String?, cancelable: Boolean): Dialog
}
