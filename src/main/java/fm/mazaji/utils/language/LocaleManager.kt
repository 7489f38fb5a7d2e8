package fm.mazaji.utils.language

import android.content.Context
import android.preference.PreferenceManager

import fm.mazaji.utils.ext.contextWithLocale

/**
 * Keeps the chosen language in the default preferences and applies it to a context's resources in
 * place, so the context itself shows the language and its layout direction.
 */
object LocaleManager {
    const val LANGUAGE_KEY = "language_key"
    const val LANGUAGE_Arabic = "ar"

    @JvmStatic
    fun setLocale(context: Context) {
        // Falls back to Arabic when no language is stored, so the default keeps the !! from
        // failing.
        apply(context, PreferenceManager.getDefaultSharedPreferences(context).getString(LANGUAGE_KEY, LANGUAGE_Arabic)!!)
    }

    // Committed at once: the caller restarts the process right after.
    fun setNewLocale(context: Context, lang: String) {
        // Saves the language first, so a later setLocale call reads the new language.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(LANGUAGE_KEY, lang).commit()
        apply(context, lang)
    }

    private fun apply(context: Context, lang: String) {
        val res = context.resources
        // Copies the new context's configuration into this context's own resources, which the
        // returned context alone would not change.
        res.updateConfiguration(contextWithLocale(context, lang).resources.configuration, res.displayMetrics)
    }
}
