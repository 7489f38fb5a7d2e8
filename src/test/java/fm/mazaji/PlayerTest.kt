/*
 * Drives PlayerFragment inside MainActivity. The fragment is opened through showPlayer with a
 * queue and start position, and its buttons, seek bar and pager are worked. Every command it sends
 * as a local broadcast is recorded in sent as the action name, followed by the seek position for
 * any intent carrying extras. The activity's player bar shows the current song and is read through
 * bar. Because the pager cannot move on its own here, drag and settle run its scroll steps by
 * hand. The last test builds PlayerFragmentViewModel directly.
 */
package fm.mazaji

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.gson.JsonParser
import fm.mazaji.model.entity.Artist
import fm.mazaji.model.entity.MediaItemData
import fm.mazaji.ui.feature.vp.base.MainActivity
import fm.mazaji.ui.feature.vp.player.ui.PlayerFragment
import fm.mazaji.ui.feature.vp.player.viewmodel.PlayerFragmentViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.URL
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PlayerTest {
    companion object {
        @BeforeClass @JvmStatic fun server() { TestServer.server }
    }

    /**
     * Song n is by Artist n, so bar() can be checked as a title and artist pair.
     */
    private val songs = (1..3).map { MediaItemData("x", Artist(name = "Artist $it"), it, "Song $it") }
    private val sent = mutableListOf<String>()
    private lateinit var activity: MainActivity
    private lateinit var player: PlayerFragment

    /** Opens the player sheet and records what it sends to the service. */
    private fun open(items: List<MediaItemData>, start: Int) {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val actions = listOf("action_next", "action_previous", "action_five_seconds_forward",
                "action_five_seconds_backward", "action_play_pause", "action_seek_to_position")
        LocalBroadcastManager.getInstance(activity).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent) {
                // Any intent with extras gets extra_seek_to_position appended; getLong gives 0 if
                // that key is absent.
                sent += intent.action + (intent.extras?.let { " " + it.getLong("extra_seek_to_position") } ?: "")
            }
        }, IntentFilter().apply { actions.forEach(::addAction) })
        // The idle that follows commits the transaction, so the fragment can then be found by its
        // tag.
        PlayerFragment.showPlayer(activity.supportFragmentManager, items, start)
        idle()
        player = activity.supportFragmentManager.findFragmentByTag(PlayerFragment.player_fragment_tag) as PlayerFragment
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun <T : View> view(id: Int): T = player.requireView().findViewById(id)
    private fun click(id: Int) { view<View>(id).performClick(); idle() }
    private fun bar() = listOf(R.id.playerBarTitle, R.id.playerBarArtist).map { activity.findViewById<TextView>(it).text.toString() }

    /** The host draws no frames, so the pager's scroll step that each frame's draw calls is called
     * here once the time has passed: a frame ends the scroll, the next brings the pager to rest. */
    private fun settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        repeat(2) { view<ViewPager>(R.id.pager).computeScroll() }
        idle()
    }

    private fun drag(pages: Float) {
        // A positive pages drags forward: with a width of 1000, pages = 1 calls fakeDragBy(-700),
        // while 0.1 moves only 70 and snaps back.
        view<ViewPager>(R.id.pager).run { beginFakeDrag(); fakeDragBy(-pages * width * 0.7f); endFakeDrag() }
        settle()
    }

    @Test
    fun controlsReachServiceAndBarShowsSong() {
        open(songs, 1)
        // Opening the player also shows the activity's player bar with the start song: position 1
        // is Song 2.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.playerBar).visibility)
        assertEquals(listOf("Song 2", "Artist 2"), bar())
        click(R.id.next)
        // next moves the bar to Song 3 as well as sending action_next.
        assertEquals(listOf("Song 3", "Artist 3"), bar())
        // Each click idles, so the commands are recorded in click order.
        listOf(R.id.prev, R.id.five_seconds_next, R.id.five_seconds_prev, R.id.playPause).forEach(::click)
        val seek = view<SeekBar>(R.id.progress)
        val t = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            // A press and release at 30% of the bar's width sets the progress from the touch
            // position. The release sends action_seek_to_position with that progress.
            seek.dispatchTouchEvent(MotionEvent.obtain(t, t, action, seek.width * 0.3f, seek.height / 2f, 0))
        }
        idle()
        assertTrue(seek.progress > 0)
        // Each control sends exactly one broadcast.
        assertEquals(listOf("action_next", "action_previous", "action_five_seconds_forward", "action_five_seconds_backward",
                "action_play_pause", "action_seek_to_position ${seek.progress}"), sent)

        // No top 20 given: "choose for you" shows the server's top 20.
        val top = JsonParser.parseString(URL(TestServer.server.baseUrl() + "songs/top20").readText())
                .asJsonObject["data"].asJsonArray.map { it.asJsonObject["title"].asString }
        // With no top 20 given, the list is filled from the server's reply, which arrives later.
        idleUntil { player.adapter.itemCount > 0 }
        val rows = view<RecyclerView>(R.id.chooseForYouRecycler)
        assertEquals(top.size, player.adapter.itemCount)
        assertTrue(rows.childCount > 0)
        // Only rows that are laid out exist as children, so only that many titles are compared.
        assertEquals(top.take(rows.childCount),
                (0 until rows.childCount).map { rows.getChildAt(it).findViewById<TextView>(R.id.songName).text.toString() })

        // Rows that only move aren't bound again; a tap still plays the song tapped.
        val list = ViewModelProviders.of(player).get(PlayerFragmentViewModel::class.java).liveData.value!!
        // Swaps the first two items; the adapter is expected to move the rows rather than rebind
        // them.
        player.adapter.submitList(listOf(list[1], list[0]) + list.drop(2))
        // A lambda, so each call finds the row view again after the list changes.
        val row = { (0 until rows.childCount).map(rows::getChildAt).first { it.findViewById<TextView>(R.id.songName).text.toString() == list[0].title } }
        // Waits until the row showing list[0] sits at adapter position 1.
        idleUntil { rows.getChildAdapterPosition(row()) == 1 }
        row().performClick()
        idle()
        // The tapped row's song, list[0], now shows in the bar, not the song bound at that
        // position before the swap.
        assertEquals(list[0].title, bar()[0])
    }

    @Test
    fun dragDirectionCountsFromStartPage() {
        open(songs, 1)
        // From start page 1, dragging back one page lands on 0 and sends action_previous.
        drag(-1f)
        assertEquals(0, view<ViewPager>(R.id.pager).currentItem)
        // A short drag snaps back; the next button then steps the player once.
        drag(0.1f)
        // The short drag leaves page 0 and sends nothing.
        assertEquals(0, view<ViewPager>(R.id.pager).currentItem)
        click(R.id.next)
        settle()
        // The button moved the pager to page 1 with one action_next, and the forward drag then
        // sends one more.
        drag(1f)
        assertEquals(listOf("action_previous", "action_next", "action_next"), sent)
    }

    @Test
    fun nextAndPreviousStopAtQueueEnds() {
        // Two items, starting at position 0.
        open(songs.take(2), 0)
        listOf(R.id.prev, R.id.next, R.id.next, R.id.prev).forEach(::click)
        // prev at the first item and the second next at the last item send nothing.
        assertEquals(listOf("action_next", "action_previous"), sent)
    }

    @Test
    fun viewModelPostsGivenItemsWithoutServer() {
        val given = songs.take(2)
        // Given items are posted straight to liveData.
        val viewModel = PlayerFragmentViewModel(given)
        // With null, the view model loads from the server; waiting for that value lets the load
        // finish within the test.
        val fallback = PlayerFragmentViewModel(null)
        idleUntil { fallback.liveData.value != null }
        // The main looper has run by now, so a posted value has arrived.
        assertEquals(given, viewModel.liveData.value)
    }
}
