/*
 * Exercises MainActivity's home screen against the test server: the sections filled from the feed,
 * pull to refresh, hiding of empty sections, the see-all buttons and the live-stream button. Each
 * test opens Home through openHome, which waits until the top 20 list has an adapter. No audio
 * service actually runs. Robolectric records the service intents the screen sends, streamOf reads
 * the single queued item's URL from such an intent, and pausesSent collects play/pause local
 * broadcasts. A finished refresh is detected when the top 20 list gets a new adapter instance.
 */
package fm.mazaji

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Looper
import android.preference.PreferenceManager
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import fm.mazaji.model.entity.MediaItemData
import fm.mazaji.model.entity.home.AdItem
import fm.mazaji.model.entity.home.HomeResponse
import fm.mazaji.model.entity.home.HomeSection
import fm.mazaji.ui.feature.player.AudioPlayerService
import fm.mazaji.ui.feature.vp.Programs.ProgramsFragment
import fm.mazaji.ui.feature.vp.home.HomeFragment
import fm.mazaji.ui.feature.vp.latest.LatestFragment
import fm.mazaji.ui.feature.vp.top20.Top20Fragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    companion object {
        /**
         * Starting the server here sets api.base.url before any activity reads it.
         */
        @BeforeClass @JvmStatic fun server() { TestServer.server }
    }

    /**
     * A getter, so it is computed only after the server has started; the live file sits under the
     * server root, beside api/.
     */
    private val streamUrl get() = TestServer.server.baseUrl().removeSuffix("api/") + "media/live.wav"

    /**
     * Checks that the intent targets AudioPlayerService. It then requires exactly one item in
     * arg_media_items, since single throws otherwise, and returns that item's playfile.
     */
    private fun streamOf(intent: Intent): String? {
        assertEquals(AudioPlayerService::class.java.name, intent.component!!.className)
        return (intent.getParcelableArrayExtra("arg_media_items")!!.single() as MediaItemData).playfile
    }

    /** A pull ends in the spinner's view-animation end, which calls the listener; Robolectric
     * doesn't deliver that end, so the listener the fragment set is called as the widget would. */
    private fun pull(swipe: SwipeRefreshLayout) {
        // Set first, as the widget does before calling the listener, so the test can then check
        // that the fragment turns the spinner off.
        swipe.isRefreshing = true
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
                .get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    /**
     * Returns a list that fills as ACTION_PLAY_PAUSE local broadcasts arrive after this call;
     * nothing sent earlier is caught.
     */
    private fun pausesSent(activity: Context) = mutableListOf<Intent>().also { pauses ->
        LocalBroadcastManager.getInstance(activity).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent) { pauses += intent }
        }, IntentFilter(AudioPlayerService.ACTION_PLAY_PAUSE))
    }

    @Test
    fun feedFillsSectionsAndPullToRefreshLoadsAgain() {
        val activity = openHome()
        val top20 = activity.findViewById<RecyclerView>(R.id.top20RV)
        assertEquals("Top 20", activity.findViewById<TextView>(R.id.homeTop20TitleTV).text.toString())
        // The server's feed gives seven top 20 items and seven recently published items.
        assertEquals(7, top20.adapter!!.itemCount)
        assertEquals(7, activity.findViewById<RecyclerView>(R.id.recentlyPublishedRV).adapter!!.itemCount)
        // Three pages from the shows section plus one more. emptySectionsAreHidden shows that an
        // ad on its own fills one page.
        assertEquals(3 + 1, activity.findViewById<ViewPager>(R.id.homeShowsVP).adapter!!.count)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.homeStreamCellLay).visibility)

        val swipe = activity.findViewById<SwipeRefreshLayout>(R.id.home_swipeToRefresh)
        // Holds the adapter from before the pull; the reload's reply installs a new instance,
        // which is what idleUntil waits for.
        val shown = top20.adapter
        pull(swipe)
        idleUntil { top20.adapter !== shown }
        // The spinner is off once the reply has been handled.
        assertFalse(swipe.isRefreshing)

        // Offline, no request is made and the spinner stops at once.
        shadowOf(activity.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        pull(swipe)
        assertFalse(swipe.isRefreshing)
    }

    @Test
    fun emptySectionsAreHidden() {
        val activity = openHome()
        // Found by its tag. The responses below are handed straight to the fragment, without the
        // server.
        val fragment = activity.supportFragmentManager.findFragmentByTag("HomeFragment") as HomeFragment
        // A feed with only an empty top 20 section: every section layout, the stream cell
        // included, becomes GONE.
        fragment.setOnGetHomeDataResponse(HomeResponse(homeTop20 = HomeSection("Top 20", emptyList())))
        for (id in listOf(R.id.homeSliderCellLay, R.id.homeTop20CellLay, R.id.homeLatestCellLay, R.id.homeShowsCellLay, R.id.homeStreamCellLay)) {
            assertEquals(View.GONE, activity.findViewById<View>(id).visibility)
        }
        // Ads with no shows section fill the show pages alone.
        fragment.setOnGetHomeDataResponse(HomeResponse(ads = listOf(AdItem("ad.png", "Ad", "https://ad.example.invalid", 1))))
        // The second call replaces the first response entirely, so the shows cell reappears for
        // the ad alone.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.homeShowsCellLay).visibility)
        assertEquals(1, activity.findViewById<ViewPager>(R.id.homeShowsVP).adapter!!.count)
    }

    @Test
    fun seeAllOpensTop20LatestAndPrograms() {
        val activity = openHome()
        for ((button, screen) in listOf(R.id.top20SeeAll to Top20Fragment::class.java,
                R.id.latestSeeAll to LatestFragment::class.java, R.id.programsSeeAll to ProgramsFragment::class.java)) {
            // Each click is followed by idling so the fragment transaction commits before the
            // lookup by the class's simple name.
            activity.findViewById<View>(button).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            val shown: Fragment = activity.supportFragmentManager.findFragmentByTag(screen.simpleName)!!
            assertEquals(screen, shown.javaClass)
            // Each screen is placed in fragmentContainer.
            assertEquals(R.id.fragmentContainer, shown.id)
        }
    }

    @Test
    fun liveButtonPlaysStreamAndSecondTapPauses() {
        val activity = openHome()
        val services = shadowOf(activity.application)
        // Nothing is started before the button is tapped, since auto play is not set in this test.
        assertNull(services.nextStartedService)
        val pauses = pausesSent(activity)

        val button = activity.findViewById<View>(R.id.liveStreamingPLayBtn)
        // First tap: the screen starts the service with the live stream URL.
        button.performClick()
        assertEquals(streamUrl, streamOf(services.nextStartedService))
        // Second tap: the screen sends one ACTION_PLAY_PAUSE local broadcast and starts no
        // service.
        button.performClick()
        // Idling delivers the local broadcast to the receiver.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, pauses.size)
        assertNull(services.nextStartedService)
    }

    @Test
    fun autoPlayStartsStreamFromFeed() {
        // commit rather than apply, so the flag is stored before the activity reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("prefs_auto_play_key", true).commit()
        val activity = openHome()
        val services = shadowOf(activity.application)
        // With auto play set, loading the feed alone starts the stream.
        assertEquals(streamUrl, streamOf(services.nextStartedService))

        // A pull to refresh while the stream plays leaves it playing.
        val pauses = pausesSent(activity)
        val top20 = activity.findViewById<RecyclerView>(R.id.top20RV)
        val shown = top20.adapter
        pull(activity.findViewById(R.id.home_swipeToRefresh))
        idleUntil { top20.adapter !== shown }
        // The refresh neither sends a play/pause broadcast nor starts the service again.
        assertEquals(emptyList<Intent>(), pauses)
        assertNull(services.nextStartedService)
    }
}
