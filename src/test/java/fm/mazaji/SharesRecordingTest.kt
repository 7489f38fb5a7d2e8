/*
 * Robolectric tests of the Shares tab: the list of program titles and topics, the recording sheet
 * a topic row opens, recording, playback and sending a comment, and a refused microphone
 * permission. openShares builds MainActivity, switches the bottom bar to Shares and waits until
 * the list has an adapter. bound binds any position to a fresh holder, and openSheet clicks one
 * and returns the single RecordingFragment shown. Sent comments are checked against
 * TestServer.server.comments, counted before each send. DeviceRecorder is a Robolectric shadow,
 * used only by the test carrying its Config, that makes prepare fail on demand and makes stop
 * throw unless start ran at an earlier uptime.
 */
package fm.mazaji

import android.Manifest
import android.content.pm.PackageManager
import android.media.MediaRecorder
import android.os.SystemClock
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import fm.mazaji.model.entity.shares.TopicsItem
import fm.mazaji.ui.feature.vp.base.MainActivity
import fm.mazaji.ui.feature.vp.recording.RecordingFragment
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaRecorder
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.IOException

/** The device's recorder where these cases need it: prepare can fail, and stop throws before start or
 * before any audio is written, which Robolectric's recorder never does. */
@Implements(MediaRecorder::class)
class DeviceRecorder : ShadowMediaRecorder() {
    /**
     * Shared by every instance; failedOrEmptyRecordingKeepsTheSheetWorking sets it before one tap
     * and clears it before the next.
     */
    companion object { var prepareFails = false }
    /**
     * -1 means start never ran, which the range check in stop rejects.
     */
    private var startedAt = -1L

    /**
     * While the flag is set, prepare throws IOException instead of preparing; otherwise it defers
     * to Robolectric's recorder.
     */
    @Implementation override fun prepare() = if (prepareFails) throw IOException("microphone busy") else super.prepare()
    @Implementation override fun start() { startedAt = SystemClock.uptimeMillis(); super.start() }
    /**
     * check throws IllegalStateException unless startedAt lies in 0 until now. With start at
     * uptime 1000, a stop at 1000 fails because the range ends before 1000, and a stop at 1005
     * passes. A stop with no start, at -1, always fails.
     */
    @Implementation override fun stop() { check(startedAt in 0 until SystemClock.uptimeMillis()) { "stop failed" }; super.stop() }
}

@RunWith(RobolectricTestRunner::class)
class SharesRecordingTest {
    companion object {
        @BeforeClass @JvmStatic fun server() { TestServer.server }
    }

    private lateinit var activity: MainActivity
    /**
     * Cover URL built from a program number; for example 2 gives .../shows/2c.png, the form the
     * last test expects on every item.
     */
    private val cover = { program: Int -> "https://img.example.invalid/shows/${program}c.png" }

    private fun openShares(): RecyclerView {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<BottomNavigationView>(R.id.bottomNav).selectedItemId = R.id.navShares
        // findViewById gives null until the Shares fragment's view exists, so the safe call keeps
        // the wait going instead of throwing.
        idleUntil { activity.findViewById<RecyclerView>(R.id.sharesFragmentRV)?.adapter != null }
        return activity.findViewById(R.id.sharesFragmentRV)
    }

    /**
     * Creates and binds a holder directly through the adapter, so any position can be read whether
     * or not the list has laid it out.
     */
    private fun bound(list: RecyclerView, position: Int): View {
        val adapter = list.adapter!!
        val holder = adapter.createViewHolder(list, adapter.getItemViewType(position))
        adapter.bindViewHolder(holder, position)
        return holder.itemView
    }

    /** Taps the row at position on the Shares tab and returns the sheet it opens. */
    private fun openSheet(position: Int): RecordingFragment {
        bound(openShares(), position).performClick()
        // Runs the fragment transaction the click queued, so the sheet is in the manager before
        // the lookup.
        activity.supportFragmentManager.executePendingTransactions()
        // single() fails when no RecordingFragment or more than one is present.
        return activity.supportFragmentManager.fragments.filterIsInstance<RecordingFragment>().single()
    }

    /**
     * requireView throws if the sheet has no view yet, so these helpers are only used after
     * openSheet.
     */
    private fun RecordingFragment.click(id: Int) = requireView().findViewById<View>(id).performClick()
    private fun RecordingFragment.visibility(id: Int) = requireView().findViewById<View>(id).visibility

    @Test
    fun tapOnTopicOpensRecordingSheet() {
        // Position 2 is a topic row; the sheet must get topic 102 in its arguments, show the name
        // Breakfast and be showing as a dialog.
        val sheet = openSheet(2)
        val topic = sheet.arguments!!.getParcelable<TopicsItem>("arg_recording_topic_item")!!
        assertEquals(102, topic.id)
        assertEquals("Breakfast", sheet.requireView().findViewById<TextView>(R.id.topicName).text.toString())
        assertEquals(true, sheet.dialog!!.isShowing)
    }

    /**
     * ExoPlayer names its playback thread ExoPlayer:Playback; the set taken before and after
     * opening a sheet isolates the sheet's player.
     */
    private fun playbackThreads() = Thread.getAllStackTraces().keys.filter { it.name == "ExoPlayer:Playback" }.toSet()

    @Test
    fun sharesLoadWhenTheAppReturnsDuringTheRequest() {
        val app = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = app.get()
        activity.findViewById<BottomNavigationView>(R.id.bottomNav).selectedItemId = R.id.navShares
        activity.supportFragmentManager.executePendingTransactions()
        // The activity goes through pause, stop, start and resume after the tab switch; the list
        // must still get its adapter afterwards.
        app.pause().stop().start().resume()
        idleUntil { activity.findViewById<RecyclerView>(R.id.sharesFragmentRV).adapter != null }
    }

    @Test
    fun recordPlayBackAndSend() {
        val before = playbackThreads()
        val sheet = openSheet(4)
        // Exactly one new playback thread must appear when the sheet opens; it is kept to check
        // later that it ends.
        val sheetPlayer = (playbackThreads() - before).single()
        // Granted before the first tap; without it the tap asks for the permission instead, as
        // refusedMicrophoneShowsToast checks.
        shadowOf(activity.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        sheet.click(R.id.recordImageView)
        assertEquals(View.VISIBLE, sheet.visibility(R.id.recordingProgress))
        sheet.click(R.id.record2ImageView)
        assertEquals(View.INVISIBLE, sheet.visibility(R.id.recordingProgress))
        val recording = ByteArray(2000) { (it * 7).toByte() }
        File(activity.cacheDir, "topic_comment_record.mp3").writeBytes(recording)

        sheet.click(R.id.playRecordingButton)
        // The first tap on play must show the loading progress, and the second tap must show the
        // play state icon.
        assertEquals(View.VISIBLE, sheet.visibility(R.id.loadingRecordingProgress))
        sheet.click(R.id.playRecordingButton)
        assertEquals(View.VISIBLE, sheet.visibility(R.id.playRecordStateImageView))

        val sent = TestServer.server.comments.size
        sheet.click(R.id.sendButton)
        // Sending must dismiss the sheet; the count, topic and bytes are checked only once it is
        // gone.
        idleUntil { !sheet.isAdded }
        assertEquals(sent + 1, TestServer.server.comments.size)
        // Position 4 is a topic of the second program, and its comment must reach the server with
        // topic id 201.
        assertEquals(201, TestServer.server.comments.last().topicId())
        assertArrayEquals(recording, TestServer.server.comments.last().bytes())
        // The dismissed sheet's player is released.
        idleUntil { !sheetPlayer.isAlive }
    }

    @Test
    @Config(shadows = [DeviceRecorder::class])
    fun failedOrEmptyRecordingKeepsTheSheetWorking() {
        val sheet = openSheet(4)
        shadowOf(activity.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // With prepare failing, the record tap must show the recording error toast instead of
        // starting.
        DeviceRecorder.prepareFails = true
        sheet.click(R.id.recordImageView)
        assertEquals(activity.getString(R.string.error_recording_audio), ShadowToast.getTextOfLatestToast())
        DeviceRecorder.prepareFails = false
        // The next tap starts recording, and a stop before any audio ends it without a crash.
        sheet.click(R.id.recordImageView)
        assertEquals(View.VISIBLE, sheet.visibility(R.id.recordingProgress))
        sheet.click(R.id.record2ImageView)
        assertEquals(View.INVISIBLE, sheet.visibility(R.id.recordingProgress))
    }

    @Test
    fun refusedMicrophoneShowsToast() {
        // No permission is granted here, so the record tap must request RECORD_AUDIO.
        val sheet = openSheet(1)
        sheet.click(R.id.recordImageView)
        val request = shadowOf(activity).lastRequestedPermission
        assertArrayEquals(arrayOf(Manifest.permission.RECORD_AUDIO), request.requestedPermissions)
        // The denied result is passed to the activity by hand, since no dialog answers it in this
        // run.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(activity.getString(R.string.enable_microphone_to_record_audio), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun topicsFollowTheirProgramTitleWithTheProgramCover() {
        val list = openShares()
        val adapter = list.adapter!!
        // View type 0 is a program title row and 1 a topic row; for example positions 0 to 2 are
        // Morning Show followed by two of its topics.
        assertEquals(listOf(0, 1, 1, 0, 1, 0, 1), (0 until adapter.itemCount).map { adapter.getItemViewType(it) })
        val texts = (0 until adapter.itemCount).map {
            val row = bound(list, it)
            (row.findViewById<TextView>(R.id.itemShareProgramNameText) ?: row.findViewById(R.id.itemShareQuestTitleText)).text.toString()
        }
        assertEquals(listOf("Morning Show", "Your best trip", "Breakfast", "Drive Time", "Traffic stories", "Late Night Jazz", "First record"), texts)
        @Suppress("UNCHECKED_CAST")
        val items = adapter.javaClass.getDeclaredField("mediaItems").apply { isAccessible = true }.get(adapter) as List<TopicsItem>
        // Every item, title rows included, must carry its program's cover: three for program 1,
        // two each for programs 2 and 3.
        assertEquals(listOf(1, 1, 1, 2, 2, 3, 3).map(cover), items.map { it.image })
    }
}
