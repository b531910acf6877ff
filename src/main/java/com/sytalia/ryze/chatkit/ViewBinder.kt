/*
 * Contract for filling a view with one ChatMessage's content.
 */
package com.sytalia.ryze.chatkit

import android.view.View

interface ViewBinder {
    fun bind(view: View, message: ChatMessage)
}
