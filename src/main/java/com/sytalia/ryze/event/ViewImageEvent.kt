/*
 * Event carrying the URL of an image to be viewed.
 */
package com.sytalia.ryze.event

data class ViewImageEvent(val imageUrl: String)
