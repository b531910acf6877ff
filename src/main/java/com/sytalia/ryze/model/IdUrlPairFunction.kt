/*
 * Combines an id and a url into one pair, with the id first and the url second.
 */
package com.sytalia.ryze.model

import io.reactivex.functions.BiFunction

object IdUrlPairFunction : BiFunction<String, String, Pair<String, String>> {
    override fun apply(id: String, url: String): Pair<String, String> {
        return Pair(id, url)
    }
}
