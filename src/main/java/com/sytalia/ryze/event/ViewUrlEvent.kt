/*
 * Event carrying a URL to view; being a data class gives value equality.
 */
package com.sytalia.ryze.event

data class ViewUrlEvent(val url: String)
