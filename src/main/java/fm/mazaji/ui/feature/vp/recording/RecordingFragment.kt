/*
 * Shows a bottom sheet where the user records a short audio comment on a topic, plays it back and
 * sends it to the view model for upload. The topic arrives through the fragment arguments set by
 * show(), and onViewCreated binds it to the views, attaches the player listener and starts
 * observing the upload result. Recording, playback and upload all use the same cache file path, so
 * each new recording overwrites the last one and is what gets played and sent. The recording flag,
 * the recorder and the tick handler are shared state: startRecording sets them up, stopRecording
 * tears them down, and onStop calls stopRecording and pauses playback. Either upload result hides
 * the progress, restores the send button, shows a toast and dismisses the sheet.
 */
package fm.mazaji.ui.feature.vp.recording

import android.Manifest
import android.app.Dialog
import android.content.pm.PackageManager
import android.media.MediaRecorder
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import fm.mazaji.R
import fm.mazaji.app.GlideApp
import fm.mazaji.model.entity.shares.TopicsItem
import fm.mazaji.ui.feature.player.AudioPlayerService
import fm.mazaji.utils.ToastUtilites
import timber.log.Timber
import java.io.IOException
import java.util.concurrent.TimeUnit

class RecordingFragment : BottomSheetDialogFragment() {

    companion object {
        /**
         * Request code passed to requestPermissions and checked again in
         * onRequestPermissionsResult before recording starts.
         */
        private const val REQUEST_RECORD_AUDIO_PERMISSION = 2562
        private const val ARG_RECORDING_TOPIC_ITEM = "arg_recording_topic_item"

        /**
         * The topic is stored in the arguments Bundle, not a field, so it can be restored if the
         * fragment is recreated; onViewCreated reads it with !!, so the fragment must be created
         * through this method.
         */
        fun show(manager: FragmentManager, topic: TopicsItem) {
            val recordingFragment = RecordingFragment()
            val args = Bundle(1)
            args.putParcelable(ARG_RECORDING_TOPIC_ITEM, topic)
            recordingFragment.arguments = args
            recordingFragment.show(manager, recordingFragment.tag)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_recording, container, false)
    }

    /**
     * When the dialog is shown, the sheet container is forced to the expanded state, so the whole
     * recording layout appears at once instead of at the default peek height.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        dialog.setOnShowListener {
            val d = it as BottomSheetDialog
            val bottomSheetInternal = d.findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet)
            val behaviour = BottomSheetBehavior.from(bottomSheetInternal!!)
            behaviour.state = BottomSheetBehavior.STATE_EXPANDED
        }
        return dialog
    }

    private lateinit var topic: TopicsItem
    private lateinit var viewModel: RecordingViewModel

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Throws if the fragment was created without the topic argument.
        topic = arguments?.getParcelable(ARG_RECORDING_TOPIC_ITEM)!!

        // The view model is scoped to this fragment, so an upload in progress outlives a
        // configuration change.
        viewModel = ViewModelProviders.of(this).get(RecordingViewModel::class.java)

        setupViewWithTopic()

        setupPlayerStateListener()

        setupUploadingStateListener()
    }

    /**
     * Both record icons go to the same onRecord toggle; the play control and the send button need
     * the recording file to exist.
     */
    private fun setupViewWithTopic() {
        requireView().findViewById<ImageView>(R.id.closeRecordingImageView).setOnClickListener {
            dismiss()
        }

        requireView().findViewById<TextView>(R.id.topicName).text = topic.name

        GlideApp.with(requireView().findViewById<ImageView>(R.id.topicImageView))
            .load(topic.image)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(requireView().findViewById<ImageView>(R.id.topicImageView))

        requireView().findViewById<TextView>(R.id.topicBody).text = topic.body

        requireView().findViewById<ImageView>(R.id.recordImageView).setOnClickListener {
            onRecord()
        }

        requireView().findViewById<ImageView>(R.id.record2ImageView).setOnClickListener {
            onRecord()
        }

        requireView().findViewById<FrameLayout>(R.id.playRecordingButton).setOnClickListener {
            onPlayRecord()
        }

        requireView().findViewById<MaterialButton>(R.id.sendButton).setOnClickListener {
            uploadRecordingToServer()
        }
    }

    /**
     * True from a successful start until stopRecording or a failed prepare; while true, taps on
     * the play control are ignored.
     */
    private var recording = false

    private fun onRecord() {
        if (recording) {
            stopRecording()
        } else {
            checkPermissionAndRecordAudio()
        }
    }

    private fun checkPermissionAndRecordAudio() {
        if (checkRecordAudioPermission()) {
            startRecording()
        } else {
            requestPermissions(arrayOf(Manifest.permission.RECORD_AUDIO), REQUEST_RECORD_AUDIO_PERMISSION)
        }
    }

    private fun checkRecordAudioPermission(): Boolean = (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED)

    /**
     * A denial or an empty result, such as a dismissed permission dialog, shows the microphone
     * toast instead of recording.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_RECORD_AUDIO_PERMISSION && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startRecording()
        } else {
            ToastUtilites.showToast(requireActivity(), getString(R.string.enable_microphone_to_record_audio))
        }
    }

    private var recorder: MediaRecorder? = null
    /**
     * Built once on first use because it needs the context; every recording writes to this single
     * path.
     */
    private val fileName: String by lazy {
        requireContext().cacheDir.absoluteFile.toString() + "/topic_comment_record.mp3"
    }

    private fun startRecording() {
        recording = true

        recorder = MediaRecorder()
        recorder?.setAudioSource(MediaRecorder.AudioSource.MIC)
        recorder?.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
        recorder?.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
        recorder?.setOutputFile(fileName)
        // Caps a take at 90 000 ms, which the timer would show as 01:30.
        recorder?.setMaxDuration(90000)

        try {
            // prepare() must come after every setter above; MediaRecorder rejects configuration
            // calls once prepared. Only IOException is caught here, so any other failure from
            // prepare() or start() propagates.
            recorder?.prepare()
            // Stops the app's playback service before capture begins, so it doesn't play while the
            // microphone is recording.
            AudioPlayerService.stop(requireContext())
            recorder?.start()
            // Resetting before the first tick makes each take count from zero; the first tick, one
            // second later, shows 00:01.
            currentTime = 0L
            updateTimeHandler.postDelayed(updateRecordingTimeRunnable, 1000)
            requireView().findViewById<ProgressBar>(R.id.recordingProgress).visibility = View.VISIBLE
        } catch (e: IOException) {
            Timber.e("Failed to record audio: $e")
            // Nothing is recording, so the next tap starts again and stopRecording has no recorder.
            recorder?.release()
            recorder = null
            recording = false
            ToastUtilites.showToast(requireActivity(), getString(R.string.error_recording_audio))
        }
    }

    // Ticks once per second while recording to show the elapsed time
    private val updateRecordingTimeRunnable: Runnable = object : Runnable {
        // Adds one second per run and posts itself again, so the chain keeps going until
        // stopRecording removes it.
        override fun run() {
            currentTime += 1000
            requireView().findViewById<TextView>(R.id.recordingProgressDuration).text = formatPlayerDuration(currentTime)
            updateTimeHandler.postDelayed(this, 1000)
        }
    }

    /**
     * Also called from onStop when nothing is recording; the recorder calls use ?., so with a null
     * recorder only the flag, the progress and the callbacks are reset.
     */
    private fun stopRecording() {
        recording = false

        try {
            recorder?.stop()
        } catch (e: RuntimeException) {
            // stop() throws when no audio was captured yet, as on a second tap right after the first.
            Timber.w("Recording stopped before any audio: $e")
        }
        recorder?.release()
        recorder = null

        requireView().findViewById<ProgressBar>(R.id.recordingProgress).visibility = View.INVISIBLE

        // Without this removal the self-posting runnable would keep advancing the timer after
        // recording ends.
        updateTimeHandler.removeCallbacks(updateRecordingTimeRunnable)
    }

    /**
     * Leaving the foreground ends any recording and pauses playback, so the microphone and the
     * audio output are not kept in use in the background.
     */
    override fun onStop() {
        super.onStop()

        stopRecording()
        stopPlayingRecord()
    }

    /**
     * The player is released only here; onStop only pauses it, so playback can resume while the
     * fragment is still alive.
     */
    override fun onDestroy() {
        super.onDestroy()
        player.removeListener(playerStateListener)
        player.release()
    }

    /**
     * Built on first access, which is setupPlayerStateListener during onViewCreated.
     */
    private val player: SimpleExoPlayer by lazy {
        SimpleExoPlayer.Builder(requireContext()).setTrackSelector(DefaultTrackSelector(requireContext())).build()
    }

    /**
     * playWhenReady serves as the play/pause state: a tap while it is true pauses, otherwise the
     * file is loaded again and played.
     */
    private fun onPlayRecord() {
        if (!recording) {
            if (player.playWhenReady) {
                stopPlayingRecord()
            } else {
                playRecord()
            }
        }
    }

    private fun playRecord() {
        AudioPlayerService.stop(requireContext())

        val dataSourceFactory = DefaultDataSourceFactory(
            requireContext(),
            Util.getUserAgent(requireContext(), getString(R.string.app_name))
        )
        // The media source is rebuilt from the file on each play, so playback always starts from
        // the beginning of the latest recording.
        val mediaSource = ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(fileName))
        player.prepare(mediaSource)
        player.playWhenReady = true
    }

    private fun stopPlayingRecord() {
        player.playWhenReady = false
    }

    private var currentTime = 0L
    private val updateTimeHandler = Handler()

    /**
     * Picks the UI for each state. Ready while playing shows the pause icon and the duration.
     * Buffering while playing shows the spinner. Any state with playWhenReady false shows the play
     * icon. On ENDED the listener sets playWhenReady to false, and the callback that follows lands
     * in the else branch, which turns the control back into a play button.
     */
    private var playerStateListener = object : Player.EventListener {
        override fun onPlayerStateChanged(playWhenReady: Boolean, state: Int) {
            when {
                playWhenReady && state == Player.STATE_READY -> {
                    requireView().findViewById<ProgressBar>(R.id.loadingRecordingProgress).visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.playRecordStateImageView).visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.playRecordStateImageView).setImageResource(R.drawable.ic_pause_black_24dp)
                    requireView().findViewById<TextView>(R.id.recordingDurationTextView).visibility = View.VISIBLE
                    // player.duration is in milliseconds; a 75 000 ms take reads 01:15.
                    requireView().findViewById<TextView>(R.id.recordingDurationTextView).text = formatPlayerDuration(player.duration)
                }
                playWhenReady -> {
                    if (state == Player.STATE_BUFFERING) {
                        requireView().findViewById<ProgressBar>(R.id.loadingRecordingProgress).visibility = View.VISIBLE
                        requireView().findViewById<ImageView>(R.id.playRecordStateImageView).visibility = View.GONE
                        requireView().findViewById<TextView>(R.id.recordingDurationTextView).visibility = View.GONE
                    }
                    if (state == Player.STATE_ENDED) {
                        player.playWhenReady = false
                    }
                }
                else -> {
                    requireView().findViewById<ProgressBar>(R.id.loadingRecordingProgress).visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.playRecordStateImageView).visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.playRecordStateImageView).setImageResource(R.drawable.ic_play_live)
                }
            }
        }
    }

    /**
     * Minutes are whole minutes, and the seconds are what is left after taking those minutes out.
     * For 75 000 ms: minutes = 1, seconds = 75 − 60 = 15, giving "01:15". Minutes are not capped,
     * so 3 600 000 ms gives "60:00".
     */
    private fun formatPlayerDuration(duration: Long): String {
        val minutes = TimeUnit.MILLISECONDS.toMinutes(duration)
        val seconds = TimeUnit.MILLISECONDS.toSeconds(duration) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration))
        return String.format("%02d:%02d", minutes, seconds)
    }

    /**
     * Hiding the send button blocks repeated sends until the upload observer shows it again;
     * topic.id!! throws if the topic has no id.
     */
    private fun uploadRecordingToServer() {
        requireView().findViewById<ProgressBar>(R.id.sendingRecordProgress).visibility = View.VISIBLE
        requireView().findViewById<MaterialButton>(R.id.sendButton).visibility = View.GONE

        viewModel.uploadRecordingToServer(topic.id!!, fileName)
    }

    private fun setupPlayerStateListener() {
        player.addListener(playerStateListener)
    }

    private fun setupUploadingStateListener() {
        // The fragment itself is the lifecycle owner, so results are delivered only while the
        // fragment is at least started.
        viewModel.uploadingStateLiveData.observe(this, Observer { success ->
            requireView().findViewById<ProgressBar>(R.id.sendingRecordProgress).visibility = View.GONE
            requireView().findViewById<MaterialButton>(R.id.sendButton).visibility = View.VISIBLE

            if (success) {
                ToastUtilites.showToast(requireActivity(), getString(R.string.recording_uploaded_successfully))
            } else {
                ToastUtilites.showToast(requireActivity(), getString(R.string.error_uploading_recodring))
            }

            dismiss()
        })
    }
}
