/*
 * Robolectric tests of MainActivity's Settings tab and its Contact Us form. Each test first calls
 * settings(), which sets the lateinit activity from openHome, selects the settings item of the
 * bottom bar and idles the main looper; only after that can view() find the settings widgets.
 * Results are read from the application's default SharedPreferences and from the fields and lists
 * of TestServer.server. Send counts are taken before each send and compared after it. trapExit
 * wraps a click in a temporary SecurityManager, so an exit during a language change is caught and
 * its status returned instead of ending the JVM.
 */
package fm.mazaji

import android.content.Intent
import android.os.Looper
import android.preference.PreferenceManager
import android.view.View
import android.widget.EditText
import android.widget.Switch
import com.google.android.material.bottomnavigation.BottomNavigationView
import fm.mazaji.ui.feature.player.AudioPlayerService
import fm.mazaji.ui.feature.vp.base.MainActivity
import fm.mazaji.ui.feature.vp.contact.ContactUsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.security.Permission

@RunWith(RobolectricTestRunner::class)
class SettingsContactTest {
    companion object {
        /**
         * The property is only read here, so whatever its first access does happens before any
         * test of the class opens MainActivity.
         */
        @BeforeClass @JvmStatic fun server() { TestServer.server }
        /**
         * Preference key that the notification switch writes, read by two tests.
         */
        private const val NOTIFY = "prefs_show_notification_key"
    }

    /**
     * A getter, so each use fetches the default SharedPreferences of the Robolectric application
     * afresh rather than keeping one instance.
     */
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
    private val server get() = TestServer.server
    /**
     * Set only by settings(); view() and any test reading activity must run after it, or Kotlin
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var activity: MainActivity

    /**
     * T is taken from the call site, as in view<Switch>(...), so a wrong type argument for an id
     * fails with ClassCastException at that call.
     */
    private fun <T : View> view(id: Int): T = activity.findViewById(id)

    /** Opens Settings from the bottom bar once the feed (and its social links) has loaded. */
    private fun settings() {
        activity = openHome()
        view<BottomNavigationView>(R.id.bottomNav).selectedItemId = R.id.navSettings
        // Idling runs the work that the item selection queued on the main looper, so the settings
        // views are in place before any lookup.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Runs the block with System.exit trapped (JDK 17 still allows a SecurityManager); returns the exit status. */
    private fun trapExit(block: () -> Unit): Int? {
        // Stays null when the block never calls exit, which the Arabic tap below expects.
        var status: Int? = null
        System.setSecurityManager(object : SecurityManager() {
            // Left empty so every other permission check passes, including the
            // setSecurityManager(null) in the finally block; only exit is intercepted.
            override fun checkPermission(perm: Permission) {}
            // The status is recorded before the throw, and the throw stops the exit so the test
            // JVM keeps running.
            override fun checkExit(code: Int) { status = code; throw SecurityException("exit") }
        })
        // Any SecurityException from the block is swallowed, and the manager is removed even if
        // the block fails, so later tests run without it.
        try { block() } catch (e: SecurityException) { } finally { System.setSecurityManager(null) }
        return status
    }

    @Test
    fun languageChangeSavesAndRestarts() {
        settings()
        // The Arabic tap is expected neither to exit nor to store any language.
        assertNull(trapExit { view<View>(R.id.settingsLangArabicTV).performClick() })
        assertNull(prefs.getString("language_key", null))

        // The English tap must exit with status 0; after that the stored language is en, the audio
        // service is stopped and MainActivity is started again.
        assertEquals(0, trapExit { view<View>(R.id.settingsLangEnglishTV).performClick() })
        assertEquals("en", prefs.getString("language_key", null))
        assertEquals(AudioPlayerService::class.java.name, shadowOf(activity.application).nextStoppedService.component!!.className)
        val restart = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, restart.component!!.className)
        // Infix and binds tighter than !=, so this reads (flags and CLEAR_TASK) != 0, which is
        // true only when the clear-task bit is set.
        assertTrue(restart.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
    }

    @Test
    fun switchesSaveAndContactUsOpens() {
        settings()
        view<Switch>(R.id.settingsAutoPlaySwitch).performClick()
        assertTrue(prefs.getBoolean("prefs_auto_play_key", false))

        view<Switch>(R.id.settingsNotificationSwitch).performClick()
        // Right after the click the key is still false; the test expects it to turn true only
        // later, once the server has received status true.
        assertFalse(prefs.getBoolean(NOTIFY, false))
        idleUntil { prefs.getBoolean(NOTIFY, false) }
        assertEquals(true, server.permission)

        view<View>(R.id.settingsContactUsBtn).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The Contact Us button must add the fragment under the tag ContactUsFragment into
        // fragmentContainer.
        assertEquals(R.id.fragmentContainer, activity.supportFragmentManager.findFragmentByTag("ContactUsFragment")!!.id)
    }

    @Test
    fun notificationSwitchNotSavedWhenServerRefuses() {
        settings()
        val url = System.getProperty("api.base.url")
        System.setProperty("api.base.url", server.baseUrl() + "missing/") // the stand-in answers 404 there
        try {
            view<Switch>(R.id.settingsNotificationSwitch).performClick()
        } finally {
            // Restored in finally, right after the click, so this case relies on the base URL
            // being read while the click runs.
            System.setProperty("api.base.url", url)
        }
        // The progress view going back to GONE marks the end of the refused request; only then is
        // the key checked to still be false.
        idleUntil { view<View>(R.id.mainProgress).visibility == View.GONE }
        assertFalse(prefs.getBoolean(NOTIFY, false))
    }

    private fun contactUs(name: String, email: String, message: String): Int {
        settings()
        view<View>(R.id.settingsContactUsBtn).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        view<EditText>(R.id.contactNameET).setText(name)
        view<EditText>(R.id.contactEmailET).setText(email)
        view<EditText>(R.id.contactMessageET).setText(message)
        // Taken before the tap, so callers compare against this count rather than against zero.
        val sent = server.contacts.size
        view<View>(R.id.contactSendBtn).performClick()
        return sent
    }

    @Test
    fun contactUsReachesServer() {
        val sent = contactUs("Mona", "mona@example.invalid", "More jazz please")
        // Waits until the latest toast shows the reply text; the count and the last stored fields
        // are checked only after that.
        idleUntil { ShadowToast.getTextOfLatestToast() == "Message received" }
        assertEquals(sent + 1, server.contacts.size)
        assertEquals(mapOf("name" to "Mona", "email" to "mona@example.invalid", "message" to "More jazz please"), server.contacts.last())
    }

    @Test
    fun contactUsEmptyFieldSendsNothing() {
        val sent = contactUs("Mona", "", "More jazz please")
        // An empty email must set the field's required error, keep the progress hidden and leave
        // the server's contact count unchanged.
        assertEquals(activity.getString(R.string.contact_field_required), view<EditText>(R.id.contactEmailET).error?.toString())
        assertEquals(View.GONE, view<View>(R.id.mainProgress).visibility)
        assertEquals(sent, server.contacts.size)
    }
}
