/*
 * Event carrying a message id and its from value for viewing.
 */
package com.sytalia.ryze.event

data class ViewThreadEvent(val messageId: String, val from: String)
