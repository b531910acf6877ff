/*
 * Carries no data; its type alone marks the app entering the foreground.
 */
package com.sytalia.ryze.event

class AppDidEnterForeground()
