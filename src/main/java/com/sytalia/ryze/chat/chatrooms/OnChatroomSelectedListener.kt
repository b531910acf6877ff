/*
 * Callback contract that receives the chatkit Dialog the user selected.
 */
package com.sytalia.ryze.chat.chatrooms

import com.sytalia.ryze.chatkit.Dialog

interface OnChatroomSelectedListener {
    fun onDialogSelected(dialog: Dialog)
}
