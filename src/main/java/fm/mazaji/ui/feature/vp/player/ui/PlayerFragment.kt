/*
 * Plays a list of audio items and shows their player as a bottom sheet, opened either as a dialog
 * through showPlayer or as a stacked fragment through startPlayer. Both paths pack the items, the
 * start position and an optional top-20 list into arguments with getArgs. onActivityCreated reads
 * them back, starts AudioPlayerService, and stores the list and current item in the
 * activity-scoped MainActivityViewModel, which must happen before setupPager reads that list.
 * Buttons, the seek bar and user drags on the pager send commands through the service's
 * Controller. The service reports duration, progress, state and position back through local
 * broadcasts, received only between onStart and onStop, which move the seek bar, labels,
 * play/pause icon and pager page.
 */
package fm.mazaji.ui.feature.vp.player.ui

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import fm.mazaji.R
import fm.mazaji.model.entity.MediaItemData
import fm.mazaji.ui.feature.player.AudioPlayerService
import fm.mazaji.ui.feature.vp.base.MainActivity
import fm.mazaji.ui.feature.vp.base.MainActivityViewModel
import fm.mazaji.ui.feature.vp.player.viewmodel.PlayerFragmentViewModel
import fm.mazaji.utils.ext.addFragment

import java.util.concurrent.TimeUnit

class PlayerFragment : BottomSheetDialogFragment() {

    companion object {

        /**
         * showPlayer uses this as the dialog tag, while startPlayer looks up an existing player
         * under the class's simple name.
         */
        var player_fragment_tag: String = "PlayerFragmentTAG"
        private const val ARG_MEDIA_ITEMS = "arg_media_items"
        private const val ARG_START_MEDIA_POSITION = "args_start_media_position"
        private const val ARG_TOP_20_MEDIA_ITEMS = "arg_top_20_media_items"

        /**
         * Lists travel as Parcelable arrays; a null top-20 list is stored as a null array, so
         * onActivityCreated reads it back as null and hands null to the view model factory.
         */
        fun getArgs(mediaItems: List<MediaItemData>,
                    startPosition: Int = 0,
                    top20MediaItems: List<MediaItemData>? = null): Bundle {
            val args = Bundle(3)
            args.putParcelableArray(ARG_MEDIA_ITEMS, mediaItems.toTypedArray())
            args.putInt(ARG_START_MEDIA_POSITION, startPosition)
            args.putParcelableArray(ARG_TOP_20_MEDIA_ITEMS, top20MediaItems?.toTypedArray())
            return args
        }

        /**
         * If a fragment tagged with the class's simple name is found, the top back-stack entry is
         * popped before the new player is added into topLayerFragmentContainer.
         */
        inline fun startPlayer(
                activity: FragmentActivity,
                mediaItems: List<MediaItemData>,
                startPosition: Int = 0,
                top20MediaItems: List<MediaItemData>? = null
        ) {

            val args = getArgs(mediaItems, startPosition, top20MediaItems)

            if (activity.supportFragmentManager.findFragmentByTag(PlayerFragment::class.java.simpleName) != null) {
                activity.supportFragmentManager.popBackStack()
            }

            activity.addFragment(lazy {
                PlayerFragment()
            }, true, R.id.topLayerFragmentContainer, args)

        }

        /**
         * The fragment is shown as a bottom-sheet dialog, so onCreateDialog's show listener
         * expands it.
         */
        fun showPlayer(
                manager: FragmentManager,
                mediaItems: List<MediaItemData>,
                startPosition: Int = 0,
                top20MediaItems: List<MediaItemData>? = null
        ) {

            // Create and show the dialog.
            val fragment = PlayerFragment()
            fragment.arguments = getArgs(mediaItems, startPosition, top20MediaItems)
            fragment.show(manager, player_fragment_tag)

        }

    }

    private lateinit var mainActivityViewModel: MainActivityViewModel
    private lateinit var playerFragmentViewModel: PlayerFragmentViewModel

    /**
     * Each chosen entry is a pair of item list and start position; the same list is passed both as
     * the items to play and as the top-20 list, so the new player's suggestions come from it.
     */
    val adapter: ChooseForYouAdapter by lazy { ChooseForYouAdapter() { startPlayer(requireActivity(), it.first, it.second, it.first) } }
    private var bottomSheet: FrameLayout? = null
    /**
     * True while the user holds the seek bar thumb, so progress broadcasts don't pull the thumb
     * away from the finger.
     */
    private var userUpdatingSeekBar: Boolean = false
    /**
     * Built lazily on first use from a new AudioPlayerService instance and the fragment's context,
     * so it must first be touched while the fragment is attached.
     */
    val controller: AudioPlayerService.Controller by lazy {
        AudioPlayerService().Controller(requireContext())
    }
    private val localBroadcastManager: LocalBroadcastManager by lazy { LocalBroadcastManager.getInstance(requireContext()) }
    /**
     * Intents with a null value are dropped; every other intent goes to handlePlayerActions.
     */
    private val playerAudioStateBroadcast: BroadcastReceiver =
            object : BroadcastReceiver() {
                override fun onReceive(context: Context?, intent: Intent?) {
                    intent ?: return
                    handlePlayerActions(intent)
                }
            }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_player, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The media array is required and each element is cast to MediaItemData; the top-20 array
        // is optional and stays null when absent.
        val mediaItems = arguments!!.getParcelableArray(ARG_MEDIA_ITEMS)!!.map {
            it as MediaItemData
        }
        val top20MediaItems = arguments!!.getParcelableArray(ARG_TOP_20_MEDIA_ITEMS)?.map {
            it as MediaItemData
        }
        (activity as MainActivity).showPlayerBottomSheet(true)
        // Scoped to the activity, so the item list and current item set here are shared with
        // MainActivity and read back by setupPager and onResume.
        mainActivityViewModel = activity?.run {
            ViewModelProviders.of(this)[MainActivityViewModel::class.java]
        } ?: throw Throwable("No activity")

        val factory = PlayerFragmentViewModel.Factory(top20MediaItems)
        playerFragmentViewModel = ViewModelProviders.of(
                this,
                factory
        ).get(PlayerFragmentViewModel::class.java)

        val startPosition = arguments!!.getInt(ARG_START_MEDIA_POSITION, 0)
        // mediaItems[startPosition] below throws if the start position is outside the list, for
        // example with an empty list.
        AudioPlayerService.playSongs(requireContext(), mediaItems, startPosition)
        mainActivityViewModel.setCurrentMediaItems(mediaItems)
        mainActivityViewModel.setCurrentMedia(mediaItems[startPosition])
        (activity as MainActivity).updatePlayerBottomSheet(mediaItems[startPosition])

        // Must run after setCurrentMediaItems, because the pager adapter is built from
        // currentMediaItems with a non-null assertion.
        setupPager(startPosition)
        setupController()

        requireView().findViewById<RecyclerView>(R.id.chooseForYouRecycler).apply {
            layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
            adapter = this@PlayerFragment.adapter
        }

        // The first emitted list hides the loading spinner and reveals the suggestions row; later
        // emissions only replace the adapter's contents.
        playerFragmentViewModel.liveData.observe(this, androidx.lifecycle.Observer {
            requireView().findViewById<ProgressBar>(R.id.loadingChooseForYou).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.chooseForYouRecycler).visibility = View.VISIBLE
            adapter.submitList(it)
        })

        mainActivityViewModel.currentPlayingItemLiveData.observe(this, Observer {
            requireView().findViewById<TextView>(R.id.artistName).text = it.artist?.name
            requireView().findViewById<TextView>(R.id.songName).text = it.title
        })
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val bottomSheetDialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        // design_bottom_sheet is the Material container inside the dialog; it is kept so
        // expandBottomSheet can reach it, and it is forced to the fully expanded state each time
        // the dialog shows.
        bottomSheetDialog.setOnShowListener { dialog ->
            val d = dialog as BottomSheetDialog
            bottomSheet = d.findViewById(R.id.design_bottom_sheet)
            BottomSheetBehavior.from(bottomSheet!!).state = BottomSheetBehavior.STATE_EXPANDED
        }
        return bottomSheetDialog
    }

    /**
     * Does nothing until the dialog has been shown, because bottomSheet is only set by the show
     * listener.
     */
    fun expandBottomSheet() {
        bottomSheet?.let {
            BottomSheetBehavior.from(it).state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    private fun setupPager(startPosition: Int) {
        val pager = requireView().findViewById<ViewPager>(R.id.pager)
        pager.adapter = PlayerPagerAdapter(requireContext(), mainActivityViewModel.currentMediaItems!!)
        // The 40-pixel side padding with clipToPadding off lets neighbouring pages show at the
        // edges, with 20 pixels between pages.
        pager.pageMargin = 20
        pager.clipToPadding = false
        pager.setPadding(40, 0, 40, 0)

        // Set before the listener is added, so this first selection doesn't send a command to the
        // player.
        pager.currentItem = startPosition

        // Starts at the shown page, so the first drag's direction is measured from it.
        var oldPosition = startPosition
        var userDrag = false

        pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
                // SCROLL_STATE_IDLE clears a drag that snapped back without selecting a page, so the
                // next button's page change isn't taken for it.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    userDrag = true
                } else if (state == ViewPager.SCROLL_STATE_IDLE) {
                    userDrag = false
                }
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Only a user drag sends next or previous; button clicks and broadcast position
            // changes already handled the player, so they only update the current media. Example:
            // oldPosition 2 and a drag to page 3 calls next(); a drag to page 1 calls previous().
            override fun onPageSelected(position: Int) {
                if (userDrag) {
                    if (position > oldPosition) {
                        controller.next()
                    } else {
                        controller.previous()
                    }
                    userDrag = false
                }
                oldPosition = position
                mainActivityViewModel.setCurrentMedia(mainActivityViewModel.currentMediaItems!![position])
                (activity as MainActivity).updatePlayerBottomSheet(mainActivityViewModel.currentMediaItems!![position])
            }

        })
    }

    private fun setupController() {
        requireView().findViewById<ImageView>(R.id.next).setOnClickListener {
            val pager = requireView().findViewById<ViewPager>(R.id.pager)
            // With five items and the pager on index 4, nextPosition is 5, which is not below the
            // count of 5, so the click does nothing.
            val nextPosition = pager.currentItem + 1
            if (nextPosition < (pager.adapter?.count ?: 0)) {
                pager.currentItem = nextPosition
                controller.next()
            }
        }

        requireView().findViewById<ImageView>(R.id.prev).setOnClickListener {
            val pager = requireView().findViewById<ViewPager>(R.id.pager)
            // On the first page prevPosition is -1, so the click is ignored.
            val prevPosition = pager.currentItem - 1
            // The pager is moved before the controller call; onPageSelected sees userDrag false
            // and only updates the current media.
            if (prevPosition >= 0) {
                pager.currentItem = prevPosition
                controller.previous()
            }
        }

        requireView().findViewById<ImageView>(R.id.five_seconds_next).setOnClickListener {
            controller.fiveSecondsForward()
        }

        requireView().findViewById<ImageView>(R.id.five_seconds_prev).setOnClickListener {
            controller.fiveSecondsBackward()
        }

        requireView().findViewById<AppCompatImageView>(R.id.playPause).setOnClickListener {
            controller.playPause()
        }

        requireView().findViewById<AppCompatSeekBar>(R.id.progress).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {}

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                userUpdatingSeekBar = true
            }

            // Progress is in milliseconds because ACTION_SET_DURATION sets the bar's max to the
            // track length in milliseconds, so it is passed straight to seekTo.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                userUpdatingSeekBar = false
                seekBar?.let {
                    controller.seekTo(seekBar.progress.toLong())
                }
            }
        })

        requireView().findViewById<ImageView>(R.id.downPlayerImageView).setOnClickListener {
            dismiss()
        }

    }

    private fun handlePlayerActions(intent: Intent) {
        when (intent.action) {
            // While the user drags the thumb only the elapsed-time label changes; the bar itself
            // is left to the user.
            AudioPlayerService.ACTION_UPDATE_DURATION -> {
                val total = intent.getLongExtra(AudioPlayerService.EXTRA_MEDIA_UPDATE_DURATION, 0)
                if (!userUpdatingSeekBar) {
                    requireView().findViewById<AppCompatSeekBar>(R.id.progress).progress = total.toInt()
                }
                requireView().findViewById<AppCompatTextView>(R.id.progressText).text = formatPlayerDuration(total)
            }

            // Sets the bar's range to the track length, making later progress values milliseconds
            // along it.
            AudioPlayerService.ACTION_SET_DURATION -> {
                val total = intent.getLongExtra(AudioPlayerService.EXTRA_MEDIA_DURATION, 0)
                requireView().findViewById<AppCompatSeekBar>(R.id.progress).max = total.toInt()
                requireView().findViewById<AppCompatTextView>(R.id.durationText).text = formatPlayerDuration(total)
            }

            AudioPlayerService.ACTION_PLAYER_STATE_CHANGED -> {
                // The extra is cast to a non-null PlayerState, so an intent without it throws
                // here.
                val playerState = intent.getSerializableExtra(AudioPlayerService.EXTRA_PLAYER_STATE) as AudioPlayerService.PlayerState
                updatePlayerState(playerState)
            }

            AudioPlayerService.ACTION_MEDIA_POSITION_CHANGED -> {
                // Missing or negative positions are ignored; a valid one moves the pager, whose
                // listener then updates the current media without sending a command, since
                // userDrag is false.
                val mediaPosition = intent.getIntExtra(AudioPlayerService.EXTRA_MEDIA_POSITION, RecyclerView.NO_POSITION)
                if (mediaPosition >= 0)
                    requireView().findViewById<ViewPager>(R.id.pager).currentItem = mediaPosition
            }
        }
    }

    @SuppressLint("DefaultLocale")
    private fun formatPlayerDuration(millis: Long): String {
        // Seconds are the total seconds minus whole minutes; for 125000 ms that is 2 minutes and
        // 125 - 120 = 5 seconds, giving "02:05". An hour or more stays as minutes, such as
        // "61:00".
        return String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(millis),
                TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(
                        TimeUnit.MILLISECONDS.toMinutes(millis)
                )
        )
    }

    /**
     * LOADING swaps the play/pause button for the buffering spinner; PLAY and PAUSE bring the
     * button back, showing the pause icon while playing and the play icon while paused.
     */
    private fun updatePlayerState(playerState: AudioPlayerService.PlayerState) {
        when (playerState) {
            AudioPlayerService.PlayerState.PLAY -> {
                requireView().findViewById<ProgressBar>(R.id.buffering).visibility = View.GONE
                requireView().findViewById<AppCompatImageView>(R.id.playPause).visibility = View.VISIBLE
                requireView().findViewById<AppCompatImageView>(R.id.playPause).setImageResource(R.drawable.exo_controls_pause)
            }
            AudioPlayerService.PlayerState.PAUSE -> {
                requireView().findViewById<ProgressBar>(R.id.buffering).visibility = View.GONE
                requireView().findViewById<AppCompatImageView>(R.id.playPause).visibility = View.VISIBLE
                requireView().findViewById<AppCompatImageView>(R.id.playPause).setImageResource(R.drawable.ic_play)
            }
            AudioPlayerService.PlayerState.LOADING -> {
                requireView().findViewById<ProgressBar>(R.id.buffering).visibility = View.VISIBLE
                requireView().findViewById<AppCompatImageView>(R.id.playPause).visibility = View.GONE
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Registered in onStart and removed in onStop, so broadcasts sent while the fragment is
        // stopped are not seen here.
        IntentFilter().apply {
            addAction(AudioPlayerService.ACTION_PLAYER_STATE_CHANGED)
            addAction(AudioPlayerService.ACTION_MEDIA_POSITION_CHANGED)
            addAction(AudioPlayerService.ACTION_SET_DURATION)
            addAction(AudioPlayerService.ACTION_UPDATE_DURATION)
            localBroadcastManager.registerReceiver(playerAudioStateBroadcast, this)
        }
    }

    override fun onStop() {
        super.onStop()
        localBroadcastManager.unregisterReceiver(playerAudioStateBroadcast)
    }

    override fun onResume() {
        super.onResume()
        // The launching intent may carry the position of the media currently playing; consume it once.
        requireActivity().intent?.let { intent ->
            val currentPosition = intent.getIntExtra(AudioPlayerService.EXTRA_CURRENT_PLAYING_MEDIA_POSITION, -1)
            // The position must fall inside the stored list; with three items, a position of 3 is
            // skipped.
            if (currentPosition >= 0) {
                mainActivityViewModel.currentMediaItems?.let {
                    if (currentPosition < it.size) {
                        mainActivityViewModel.setCurrentMedia(it[currentPosition])
                        (activity as MainActivity).updatePlayerBottomSheet(it[currentPosition])
                    }
                }
            }
            // Clearing the activity's intent means the extra is read on one resume only; on later
            // resumes the intent is null and the block is skipped.
            requireActivity().intent = null
        }
    }

}
