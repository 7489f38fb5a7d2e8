package fm.mazaji.utils

/**
 * Hold name of language for translation.
 */
object Language {
    /**
     * Codes are passed to Locale, so they must be valid language tags.
     */
    const val ARABIC: String = "ar"
    const val ENGLISH: String = "en"
}
