/*
 * Opens each list screen from its see-all button on Home and lays its list out at a fixed size, so
 * rows exist as child views. A row is then tapped, and the test reads the queue and start position
 * from the arguments of the player fragment that the tap adds. A Top 20 or Latest tap adds a
 * fragment tagged PlayerFragmentTAG. A program tap adds one tagged PlayerFragment in
 * topLayerFragmentContainer.
 */
package fm.mazaji

import android.os.Looper
import android.view.View
import android.view.View.MeasureSpec
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import fm.mazaji.model.entity.MediaItemData
import fm.mazaji.ui.feature.vp.base.MainActivity
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ListScreensTest {
    companion object {
        @BeforeClass @JvmStatic fun server() { TestServer.server }
    }

    private lateinit var activity: MainActivity

    /** Opens a screen through its see-all button on Home and lays out its loaded list. */
    private fun open(seeAll: Int, list: Int): RecyclerView {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<View>(seeAll).performClick()
        // The list view may not exist yet, hence the ?.; it has an adapter only once the server's
        // reply is bound.
        idleUntil { activity.findViewById<RecyclerView>(list)?.adapter != null }
        return activity.findViewById<RecyclerView>(list).apply {
            // Without measure and layout the RecyclerView creates no children, and getChildAt
            // returns null. 1080 by 2400 px holds all seven top 20 rows.
            measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(2400, MeasureSpec.EXACTLY))
            layout(0, 0, 1080, 2400)
        }
    }

    private fun player(tag: String): Fragment {
        // Idling commits the transaction that adds the player before it is looked up.
        shadowOf(Looper.getMainLooper()).idle()
        return activity.supportFragmentManager.findFragmentByTag(tag)!!
    }

    /**
     * The player receives its queue as a parcelable array under arg_media_items.
     */
    private val Fragment.queue get() = arguments!!.getParcelableArray("arg_media_items")!!.map { it as MediaItemData }
    private val Fragment.start get() = arguments!!.getInt("args_start_media_position")

    @Test
    fun top20RanksFromOneAndTapPlaysThatSongOfTheChart() {
        val rv = open(R.id.top20SeeAll, R.id.top20FragmentRV)
        val rows = (0 until rv.childCount).map { rv.getChildAt(it) }
        // The ranks shown start at 1, not at the adapter position 0.
        assertEquals((1..7).map { "$it" }, rows.map { it.findViewById<TextView>(R.id.number).text.toString() })
        rows[2].performClick()
        val player = player("PlayerFragmentTAG")
        // The whole chart becomes the queue, in the order shown.
        assertEquals(rows.map { it.findViewById<TextView>(R.id.songName).text.toString() }, player.queue.map { it.title })
        // Tapping the third row gives start position 2.
        assertEquals(2, player.start)
    }

    @Test
    fun latestTapPlaysThatSong() {
        val rv = open(R.id.latestSeeAll, R.id.latestFragmentRV)
        rv.getChildAt(1).performClick()
        val player = player("PlayerFragmentTAG")
        assertEquals(1, player.start)
        assertEquals("Rain on Stone", player.queue[1].title) // the second newest in api-data.json
    }

    @Test
    fun programTapPlaysItsEpisodesFromTheFirst() {
        val rv = open(R.id.programsSeeAll, R.id.programsFragmentRV)
        val row = rv.getChildAt(1)
        assertEquals("Drive Time", row.findViewById<TextView>(R.id.programItem_name).text.toString())
        row.performClick()
        val player = player("PlayerFragment")
        assertEquals(R.id.topLayerFragmentContainer, player.id)
        // A program starts from its first episode, position 0, whichever row was tapped.
        assertEquals(0, player.start)
        val root = TestServer.server.baseUrl().removeSuffix("api/")
        // The queue holds that program's episode files from the server.
        assertEquals(listOf(root + "media/ep21.wav", root + "media/ep22.wav"), player.queue.map { it.playfile })
    }
}
