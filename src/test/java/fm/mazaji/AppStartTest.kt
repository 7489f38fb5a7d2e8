/*
 * Robolectric tests of app start. They check that setup shows the home tab and that the messaging
 * token is uploaded once across two starts. They check that the menu's YouTube action reaches the
 * web view with the feed's link, that a dynamic link carries its title, and that an Arabic string
 * can be read while the app is English. TestServer is touched once, before any test of the class
 * runs.
 */
package fm.mazaji

import android.os.Looper
import android.preference.PreferenceManager
import android.webkit.WebView
import com.google.firebase.iid.FirebaseInstanceId
import fm.mazaji.app.MazajiFM
import fm.mazaji.ui.feature.vp.base.MainActivity
import fm.mazaji.ui.feature.vp.base.YoutubeWebViewActivity
import fm.mazaji.ui.feature.vp.home.HomeFragment
import fm.mazaji.utils.DynamicLinksUtils
import fm.mazaji.utils.ext.getARString
import fm.mazaji.utils.language.LocaleManager
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    companion object {
        @BeforeClass @JvmStatic fun server() { TestServer.server }
    }

    private val app get() = RuntimeEnvironment.getApplication() as MazajiFM

    @Test
    fun startOpensHomeAndUploadsTokenOnce() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Runs pending main-thread work, so the fragment transaction from the home selection
        // commits before the check.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.fragmentContainer) is HomeFragment)

        val token = FirebaseInstanceId.getInstance().instanceId.result!!.token
        val prefs = PreferenceManager.getDefaultSharedPreferences(app)
        // Waits until the server has seen the token and the first-time flag has been cleared, so
        // the first start's upload is finished.
        idleUntil { token in TestServer.server.tokens && !prefs.getBoolean("prefs_first_time_sending_fcm_token", true) }
        val count = TestServer.server.tokens.size
        // The next start: io work runs in place, so an upload would have reached the server here.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        try {
            // Calling onCreate again on the same application acts as a second start; with the flag
            // already cleared, the token count below is expected to stay the same.
            app.onCreate()
            shadowOf(Looper.getMainLooper()).idle()
        } finally {
            // Reset in finally, so the trampoline io scheduler does not carry into other tests
            // even if onCreate throws.
            RxJavaPlugins.reset()
        }
        assertEquals(count, TestServer.server.tokens.size)
    }

    @Test
    fun youtubeActionOpensWebViewOnFeedLink() {
        val activity = openHome()
        shadowOf(activity).clickMenuItem(R.id.actionYoutube)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(YoutubeWebViewActivity::class.java.name, intent.component!!.className)
        val web = Robolectric.buildActivity(YoutubeWebViewActivity::class.java, intent).setup().get()
        assertEquals("https://youtube.example.invalid/mazaji",
                shadowOf(web.findViewById<WebView>(R.id.youtubeWebView)).lastLoadedUrl)
    }

    @Test
    fun dynamicLinkCarriesTitle() {
        // The title has spaces and an ampersand, so the check shows that getQueryParameter decodes
        // them back to the same text.
        assertEquals("Morning Light & more", DynamicLinksUtils.createDynamicLink("Morning Light & more").getQueryParameter("st"))
    }

    @Test
    fun getARStringReadsArabicWhileAppIsEnglish() {
        // Stores en and applies it to the application's resources, so getString returns English
        // here while getARString is expected to still give Arabic.
        LocaleManager.setNewLocale(app, "en")
        assertEquals("Live streaming", app.getString(R.string.live_streaming))
        assertEquals("البث المباشر", getARString(R.string.live_streaming))
    }
}
