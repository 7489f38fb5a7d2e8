/*
 * Shared string keys for a YouTube link and for the notification and autoplay settings.
 */
package fm.mazaji.utils

/**
 * Common string keys.
 */
object CommonString {
    const val youtubeLink: String = "Youtube_Link"

    const val settings_show_notification: String = "Notifcation_Show"
    const val settings_autoPlay: String = "Audio_auto_play"

}
