/*
 * Reads the user's language and asks for one message to be translated.
 */
package com.sytalia.ryze.model

interface TranslationManager {

    fun getUserLanguage(): String

    fun requestForTranslation(messageId: String, language: String)
}
