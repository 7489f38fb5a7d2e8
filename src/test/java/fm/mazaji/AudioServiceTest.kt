/*
 * Drives AudioPlayerService under Robolectric against the test server's WAV files, and checks what
 * the service reports through local broadcasts, its foreground notification and the default
 * preferences. Each test first calls start. start registers a receiver that collects every
 * broadcast into got, creates the service with the intent playSongs asked for, and keeps the
 * controller so stop can destroy the service. runUntil then moves the main looper clock on until
 * the recorded broadcasts or the notification reach the expected state. The extras helpers read
 * the recorded values in arrival order.
 */
package fm.mazaji

import android.app.Notification
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.os.Looper
import android.preference.PreferenceManager
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import fm.mazaji.model.entity.MediaItemData
import fm.mazaji.ui.feature.player.AudioPlayerService
import fm.mazaji.ui.feature.player.AudioPlayerService.Companion.ACTION_MEDIA_POSITION_CHANGED
import fm.mazaji.ui.feature.player.AudioPlayerService.Companion.ACTION_PLAYER_STATE_CHANGED
import fm.mazaji.ui.feature.player.AudioPlayerService.Companion.ACTION_SET_DURATION
import fm.mazaji.ui.feature.player.AudioPlayerService.Companion.ACTION_UPDATE_DURATION
import fm.mazaji.ui.feature.player.AudioPlayerService.PlayerState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import java.time.Duration

/** ExoPlayer really plays the server's WAV tone here: raw PCM goes to Robolectric's AudioTrack. */
@RunWith(RobolectricTestRunner::class)
class AudioServiceTest {
    companion object {
        /**
         * Touching the lazy server starts it and sets api.base.url before any service is built.
         */
        @BeforeClass @JvmStatic fun server() { TestServer.server }
    }

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Media files sit under the server root beside api/, so song 1 is root + "media/song1.wav".
     */
    private val root = TestServer.server.baseUrl().removeSuffix("api/")
    /**
     * Queue positions 0..2 hold Song 1..Song 3, so position 1 is titled Song 2.
     */
    private val songs = (1..3).map { MediaItemData(root + "media/song$it.wav", null, it, "Song $it") }
    /**
     * Filled only by the receiver that start registers; the helpers below filter it by action.
     */
    private val got = mutableListOf<Intent>()
    private lateinit var controller: ServiceController<AudioPlayerService>

    /**
     * Every test calls start, which sets controller; destroy runs the service's teardown after
     * each test.
     */
    @After fun stop() { controller.destroy() }

    /**
     * The receiver is registered before playSongs, so the service's first state and position
     * broadcasts are caught.
     */
    private fun start(startIndex: Int, play: Boolean = true, live: Boolean = false): AudioPlayerService {
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent) { got += intent }
        }, IntentFilter().apply {
            listOf(ACTION_PLAYER_STATE_CHANGED, ACTION_SET_DURATION, ACTION_UPDATE_DURATION, ACTION_MEDIA_POSITION_CHANGED).forEach(::addAction)
        })
        AudioPlayerService.playSongs(app, songs, startIndex, play, live)
        // playSongs only asks the application to start the service, and Robolectric records that
        // intent without creating anything. The intent is taken here and passed to buildService.
        val intent = shadowOf(app).nextStartedService
        // create runs onCreate only. onStartCommand is called by hand on the next line so its
        // return value can be checked.
        controller = Robolectric.buildService(AudioPlayerService::class.java, intent).create()
        // Killed and recreated, the service is handed this intent again rather than a null one.
        assertEquals(Service.START_REDELIVER_INTENT, controller.get().onStartCommand(intent, 0, 1))
        return controller.get()
    }

    /** ExoPlayer's playback thread runs on Robolectric's clock, so the clock moves on in 10 ms steps. */
    private fun runUntil(condition: () -> Boolean) = idleUntil {
        // idleFor moves the clock 10 ms and runs what falls due; idleUntil also sleeps 10 ms of
        // real time between checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        condition()
    }

    /**
     * Returns the values under key from each recorded broadcast of action, in order; the !!
     * requires every such broadcast to carry extras.
     */
    private fun extras(action: String, key: String) = got.filter { it.action == action }.map { it.extras!!.get(key) }
    private fun states() = extras(ACTION_PLAYER_STATE_CHANGED, "extra_player_state")
    private fun positions() = extras(ACTION_MEDIA_POSITION_CHANGED, "extra_media_position")
    /** The playing type and the player state, as the service keeps them in the preferences. */
    private fun kept() = PreferenceManager.getDefaultSharedPreferences(app).let { prefs ->
        listOf(AudioPlayerService.currentPlayingType, AudioPlayerService.currentPlayingState).map { prefs.getString(it, null) }
    }
    /**
     * Null until the service posts a foreground notification, so tests wait for a non-null title
     * before comparing it.
     */
    private fun title(service: AudioPlayerService) =
            shadowOf(service).lastForegroundNotification?.extras?.getCharSequence(Notification.EXTRA_TITLE)?.toString()

    @Test
    fun playsQueueFromStartIndexAndPausesWhenNoisy() {
        val service = start(1)
        // Waits for both the PLAY state and the notification, since these arrive separately.
        runUntil { states().lastOrNull() == PlayerState.PLAY && title(service) != null }
        // The first position broadcast is the start index given to start, 1.
        assertEquals(1, positions().first())
        assertEquals("Song 2", title(service))
        // The service reports Song 2's length as 1000 ms.
        assertEquals(1000L, extras(ACTION_SET_DURATION, "extra_media_duration").last())
        // A new Controller reads the same PLAY state that the broadcasts reported.
        assertEquals(PlayerState.PLAY, AudioPlayerService().Controller(app).getPlayerState())
        // Music playback is stored as musicPlayingType together with the state name "PLAY".
        assertEquals(listOf(AudioPlayerService.musicPlayingType, "PLAY"), kept())

        // Sent as the system sends it when audio output becomes noisy; the service answers with
        // PAUSE.
        app.sendBroadcast(Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY))
        runUntil { states().last() == PlayerState.PAUSE }

        // playPause resumes playback. The test then waits for position 2 and for an
        // update-duration broadcast carrying a positive value.
        AudioPlayerService().Controller(app).playPause()
        runUntil { positions().last() == 2 && extras(ACTION_UPDATE_DURATION, "extra_media_update_duration").any { it as Long > 0 } }
        // The notification title follows the queue to Song 3.
        runUntil { title(service) == "Song 3" }
    }

    @Test
    fun nextAndPreviousDoNothingAtQueueEnds() {
        val player = AudioPlayerService().Controller(app)
        // Starts paused at position 0, with live set.
        start(0, play = false, live = true)
        runUntil { positions().isNotEmpty() }
        // At position 0, previous is ignored and next moves to 1.
        player.previous(); player.next()
        runUntil { positions().last() == 1 }
        player.next()
        runUntil { positions().last() == 2 }
        // At the last position 2, next is ignored and previous moves back to 1.
        player.next(); player.previous()
        runUntil { positions().last() == 1 }
        // Repeats of the same position are collapsed; the remaining run 0, 1, 2, 1 shows no step
        // past either end.
        assertEquals(listOf(0, 1, 2, 1), positions().filterIndexed { i, p -> i == 0 || positions()[i - 1] != p })
        // With live set, the stored playing type is liveStreamPlayingType.
        assertEquals(AudioPlayerService.liveStreamPlayingType, kept()[0])
        assertNotEquals(AudioPlayerService.musicPlayingType, kept()[0])
    }
}
