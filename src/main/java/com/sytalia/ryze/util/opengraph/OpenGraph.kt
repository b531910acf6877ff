package com.sytalia.ryze.util.opengraph

import com.sytalia.ryze.util.readString
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * Fetches a page and reads its Open Graph `<meta property="og:…" content="…">` tags. The
 * constructor blocks on the network, so it must not run on the main thread; it throws when the page
 * cannot be loaded, and, unless ignoreSpecErrors is set, when one of the tags the protocol requires
 * is missing.
 */
class OpenGraph(url: String, ignoreSpecErrors: Boolean) {

    val originalUrl: String = url

    // Property name without the "og:" prefix to its content; the first tag of a name wins.
    private val contents = HashMap<String, String>()

    init {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            val page = readString(connection.inputStream)
            Regex("<meta\\s[^>]*>", RegexOption.IGNORE_CASE).findAll(page).forEach { tag ->
                val attributes = Regex("([\\w:-]+)\\s*=\\s*(\"([^\"]*)\"|'([^']*)')").findAll(tag.value)
                        .associate { it.groupValues[1].toLowerCase() to it.groupValues[3] + it.groupValues[4] }
                val property = attributes["property"] ?: return@forEach
                val content = attributes["content"] ?: return@forEach
                if (property.startsWith("og:") && !contents.containsKey(property.substring(3))) {
                    contents[property.substring(3)] = content.replace("&quot;", "\"").replace("&#39;", "'")
                            .replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&")
                }
            }
        } finally {
            connection.disconnect()
        }

        if (!ignoreSpecErrors && listOf("title", "type", "image", "url").any { !contents.containsKey(it) }) {
            throw IOException("$url does not have the required Open Graph tags")
        }
    }

    fun getContent(property: String): String? = contents[property]
}
