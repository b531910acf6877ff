package com.sytalia.ryze.chatkit

import com.stfalcon.chatkit.commons.models.IUser

/**
 * Override [accept] method to support double-dispatch visitor pattern.
 */
abstract class ChatUser: IUser {

    /**
     * Each subclass calls back its matching `visit` overload.
     */
    abstract fun accept(visitor: UserVisitor)
}
