/*
 * Fills the two translation lines under a chat message. If the message has a stored translation
 * into the user's language, it shows an attribution line and the translated text. Otherwise it
 * hides both lines and asks TranslationManager to produce a translation. The manager is injected
 * when the binder is built, and the user language is read again on every bind.
 */
package com.sytalia.ryze.chatkit.translation

import android.view.View
import android.widget.TextView
import com.sytalia.ryze.R
import com.sytalia.ryze.RyzeApplication
import com.sytalia.ryze.chatkit.ChatMessage
import com.sytalia.ryze.chatkit.ViewBinder
import com.sytalia.ryze.data.Message
import com.sytalia.ryze.model.TranslationManager
import javax.inject.Inject

class TranslationBinder : ViewBinder {
    init {
        // Injection runs in init so that translationManager is set before any bind call; reading
        // the lateinit field earlier would throw.
        RyzeApplication.appComponent.inject(this)
    }

    @Inject
    lateinit var translationManager: TranslationManager

    override fun bind(view: View, message: ChatMessage) {
        val userLanguage = translationManager.getUserLanguage()
        if (hasTranslation(message.message, userLanguage)) {
            val translation = getTranslation(message.message)
            view.findViewById<TextView?>(R.id.line1)?.text = view.context.getString(R.string.translated_by_google)
            view.findViewById<TextView?>(R.id.line2)?.text = translation
            view.findViewById<TextView?>(R.id.line1)?.visibility = View.VISIBLE
            view.findViewById<TextView?>(R.id.line2)?.visibility = View.VISIBLE
        } else {
            // Both lines are hidden here, so a recycled view never keeps text from the previous
            // message.
            requestForTranslationIfNeed(message.message, userLanguage)
            view.findViewById<TextView?>(R.id.line1)?.visibility = View.GONE
            view.findViewById<TextView?>(R.id.line2)?.visibility = View.GONE
        }
    }

    // "und" marks a language that could not be determined
    private fun requestForTranslationIfNeed(message: Message, targetLanguage: String) {
        if (message.language == null || message.language == "und") return
        if (message.language != targetLanguage) {
            translationManager.requestForTranslation(message.key, targetLanguage)
        }
    }

    private fun hasTranslation(message: Message, language: String): Boolean {
        // A message in the user's language, or whose base tag matches it, is never shown as
        // translated. For example, "pt-BR" splits into ["pt", "BR"], so for user language "pt" the
        // index 0 check returns false.
        if (message.language == language) return false
        val detectedLanguage = message.language?.split("-")
        if (detectedLanguage != null && detectedLanguage.isNotEmpty()) {
            if (detectedLanguage[0] == language) return false
            if (detectedLanguage[0] == "und") return false
        }
        // A null translations map counts as having no translation.
        return message.translations?.containsKey(language) == true
    }

    private fun getTranslation(message: Message): String {
        val translations = message.translations
        // Returns an empty string if there is no map or no entry for the language.
        return translations?.get(translationManager.getUserLanguage()) ?: ""
    }
}
