/*
 * Writes each event and its attributes to the Timber debug log, printing "No attribute" when they
 * are null.
 */
package com.sytalia.ryze.tracker

import timber.log.Timber

class DummyDestination : Destination {
    override fun track(type: String, attributes: Map<String, Any>?) {
        attributes?.let {
            Timber.d("Event $type, attributes: $it")
        } ?: Timber.d("Event $type, attributes: No attribute")
    }
}
