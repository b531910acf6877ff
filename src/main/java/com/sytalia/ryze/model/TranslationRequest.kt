/*
 * Carries a message id with its target language; data-class equality lets repeated pairs be
 * matched.
 */
package com.sytalia.ryze.model

data class TranslationRequest(val messageId: String, val targetLanguage: String)
