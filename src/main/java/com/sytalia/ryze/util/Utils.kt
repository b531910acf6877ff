/*
 * Reads a whole stream as UTF-8 text and closes it, or returns an empty string on IOException.
 */
package com.sytalia.ryze.util

import java.io.IOException
import java.io.InputStream

/**
 * Read [InputStream] into [String]
 */
fun readString(inputStream: InputStream): String {
    return try {
        inputStream.bufferedReader().use { it.readText() }
    } catch (e: IOException) {
        e.printStackTrace()
        ""
    }
}
