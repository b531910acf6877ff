/*
 * Exposes a nullable, settable stream of search strings to implementers.
 */
package com.sytalia.ryze.chat.chatrooms

import io.reactivex.Observable

interface ChatroomsSearchHandler {
    var searchObservable: Observable<String>?
}
