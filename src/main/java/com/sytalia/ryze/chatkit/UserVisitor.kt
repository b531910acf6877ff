/*
 * Visitor over chat users; ChatUserImpl.accept calls visit with itself.
 */
package com.sytalia.ryze.chatkit

interface UserVisitor {
    fun visit(user: ChatUserImpl)
}
