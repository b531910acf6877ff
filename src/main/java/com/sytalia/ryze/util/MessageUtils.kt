package com.sytalia.ryze.util

import android.util.Patterns

fun getUrlList(message: String): List<String> {
    val urlMatcher = Patterns.WEB_URL.matcher(message)
    val urlList = ArrayList<String>()
    while (urlMatcher.find()) {
        var url = message.substring(urlMatcher.start(), urlMatcher.end())
        // Matches without a scheme, such as "example.com", are assumed to be https.
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "https://$url"
        }
        urlList.add(url)
    }
    // Duplicates are dropped, keeping first-occurrence order.
    return urlList.distinct()
}
