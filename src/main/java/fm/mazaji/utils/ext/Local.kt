/*
 * Resolves a string resource in Arabic, whatever the current app locale, through a temporary
 * configuration context built from the application's resources.
 */
package fm.mazaji.utils.ext

import android.content.Context
import android.content.res.Configuration

import fm.mazaji.app.MazajiFM
import fm.mazaji.utils.Language

import java.util.Locale

fun getARString(id: Int): String {
    /**
     * this function will return the string from Arabic string file
     */
    val conf: Configuration = MazajiFM.app.resources.configuration

    // Works on a copy so that the application's own configuration stays unchanged.
    val tempConf =
        Configuration(conf)

    tempConf.setLocale(Locale(Language.ARABIC))

    val localizedContext: Context = MazajiFM.app.createConfigurationContext(tempConf)

    return localizedContext.resources.getString(id)
}
