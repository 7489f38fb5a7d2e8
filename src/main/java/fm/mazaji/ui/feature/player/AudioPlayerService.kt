/*
 * Plays a queue of media items in a foreground service built on ExoPlayer and reports playback to
 * the rest of the app through local broadcasts. playSongs asks any running instance to stop, then
 * starts the service with the items, start index, autoplay flag and playing type as intent extras.
 * onStartCommand reads these extras, and init builds one concatenated source and wires up the
 * player listener, the notification, the control receiver, the noisy-audio receiver, the call
 * listener and a one-second progress ticker. Controller sends action broadcasts that
 * handlePlayerActions turns into player calls. Player events flow back out as state, duration and
 * position broadcasts, and the last state and the playing type are also written to default shared
 * preferences; onDestroy releases the player and undoes each registration made in init.
 */
package fm.mazaji.ui.feature.player

import android.app.Notification
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.media.AudioManager
import android.net.Uri
import android.os.IBinder
import android.preference.PreferenceManager
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ConcatenatingMediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.ui.PlayerNotificationManager
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import fm.mazaji.R
import fm.mazaji.model.entity.MediaItemData
import fm.mazaji.ui.feature.vp.base.MainActivity
import fm.mazaji.utils.ToastUtilites
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.Arrays
import java.util.concurrent.TimeUnit
import timber.log.Timber

/**
 * onCreate only builds the player; mediaItems, the notification manager and every receiver are set
 * up by init, which runs from onStartCommand.
 */
class AudioPlayerService : Service() {

    /**
     * Built once in onCreate and released in onDestroy, so every onStartCommand prepares this same
     * instance.
     */
    private lateinit var player: SimpleExoPlayer
    private lateinit var playerNotificationManager: PlayerNotificationManager
    /**
     * Set from the intent in onStartCommand, one entry per source in the same order, so its
     * indexes match the player's window indexes and can be read with currentWindowIndex.
     */
    private lateinit var mediaItems: List<MediaItemData>
    /**
     * Holds the one-second progress ticker so onDestroy can dispose it.
     */
    private var disposable: Disposable? = null

    private var telephonyManager: TelephonyManager? = null
    /**
     * True only while a call has paused playback that was running, so the idle callback resumes
     * audio the call stopped and leaves alone audio the user had already paused.
     */
    private var ongoingCall = false
    private var phoneStateListener: PhoneStateListener? = null

    /**
     * Pauses rather than stops on ACTION_AUDIO_BECOMING_NOISY, for example when headphones are
     * unplugged, so the queue and position stay and playback can resume.
     */
    private val becomingNoisyReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            player.playWhenReady = false
        }
    }

    /**
     * Receives the control actions sent through LocalBroadcastManager, such as those from
     * Controller, and passes them on; a null intent is ignored.
     */
    private val playerAudioStateBroadcast = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent != null) handlePlayerActions(intent)
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Create player instance
        player = SimpleExoPlayer.Builder(this).setTrackSelector(DefaultTrackSelector(this)).build()
    }

    /**
     * Initialize audio player
     */
    private fun init(startPosition: Int, playAfterInit: Boolean = true, playingType: String) {
        // Create a data source factory.
        val dataSourceFactory = DefaultDataSourceFactory(this, Util.getUserAgent(this, getString(R.string.app_name)))
        // Create a media source entity
        val concatenatedSource = ConcatenatingMediaSource()
        // Create a media source for each audio media item
        mediaItems.forEach {
            // Each item becomes a progressive source parsed from its playfile URI, and the order
            // of addition fixes each item's window index.
            val mediaSource = ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(it.playfile))
            concatenatedSource.addMediaSource(mediaSource)
        }
        // Set data source and start position
        player.prepare(concatenatedSource)
        // startPosition is an item index, not a time, and C.TIME_UNSET starts that item at its
        // default position; for example, 2 starts the third item.
        player.seekTo(startPosition, C.TIME_UNSET)
        // With false the queue is prepared and positioned but waits for a play action.
        player.playWhenReady = playAfterInit
        // Initialize player listener
        initPlayerListener()
        // Initialize player notification manager
        initPlayerNotificationManager()
        // Register player audio state recevier
        registerPlayerAudioStateReceiver()
        // Register becoming noisy receiver
        registerBecomingNoisyReceiver()
        // start listen to the incoming call
        callStateListener()
        // Setup media duration and update ui every second
        setupProgressUpdater()

        // playingType is the value playSongs put under currentPlayingType, either musicPlayingType
        // or liveStreamPlayingType.
        updateCurrentPlayingType(playingType)
    }

    /**
     * Handle if user unplug headphone without stop playing audio file
     */
    private fun registerBecomingNoisyReceiver() {
        val intentFilter = IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY)
        // Registered on the context rather than LocalBroadcastManager because this broadcast comes
        // from the system; onDestroy unregisters it the same way.
        registerReceiver(becomingNoisyReceiver, intentFilter)
    }

    /***
     * Initialize player listener
     */
    private fun initPlayerListener() {
        // Turns ExoPlayer callbacks into the service's own broadcasts: state changes become
        // PlayerState updates, a track change resets the duration and reports the new index, and a
        // completed seek reports the position at once.
        player.addListener(object : Player.EventListener {
            override fun onLoadingChanged(isLoading: Boolean) {
            }

            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                // Ready with playWhenReady true means audio is actually playing, so the current
                // item's length is known and is sent together with PLAY.
                if (playWhenReady && playbackState == Player.STATE_READY) {
                    updatePlayerState(PlayerState.PLAY)
                    setMediaDuration(player.duration)
                } else if (playWhenReady) {
                    // While playWhenReady is true only buffering maps to LOADING; idle and ended
                    // send nothing, so the last broadcast state stays.
                    when (playbackState) {
                        Player.STATE_BUFFERING -> updatePlayerState(PlayerState.LOADING)
                    }
                } else {
                    // Any state with playWhenReady false counts as PAUSE.
                    updatePlayerState(PlayerState.PAUSE)
                }
            }

            override fun onTracksChanged(trackGroups: TrackGroupArray?, trackSelections: TrackSelectionArray?) {

                // The duration is reset to 0 because the new track's length may not be known yet;
                // the real value follows with the next ready-and-playing callback.
                setMediaDuration(0L)
                // The window index equals the item's index in mediaItems.
                updateCurrentMediaPosition(player.currentWindowIndex)
            }

            override fun onPlayerError(error: ExoPlaybackException?) {

                // The error is only logged and shown as a toast; the player is not prepared again
                // here.
                Timber.w("Error: $error")
                ToastUtilites.showToast(this@AudioPlayerService, getString(R.string.error_can_not_play_media))
            }

            override fun onSeekProcessed() {
                // Sends the position right after a seek, so the UI moves even while paused, when
                // the ticker sends nothing.
                updateMediaDuration(player.currentPosition)
            }
        }
        )
    }

    /**
     * Initialize player notification manager
     */
    private fun initPlayerNotificationManager() {
        // The description adapter supplies the title and the tap action, and the notification
        // listener ties the service's foreground state and lifetime to the notification.
        playerNotificationManager = PlayerNotificationManager.createWithNotificationChannel(this, NOTIFICATION_CHANNEL_ID, R.string.app_name, NOTIFICATION_ID, object : PlayerNotificationManager.MediaDescriptionAdapter {
            override fun createCurrentContentIntent(player: Player?): PendingIntent? {
                val intent = Intent(this@AudioPlayerService, MainActivity::class.java)
                // Opens MainActivity with the current window index; FLAG_UPDATE_CURRENT replaces
                // the extra on the existing PendingIntent with request code 0.
                intent.putExtra(EXTRA_CURRENT_PLAYING_MEDIA_POSITION, player?.currentWindowIndex)
                return PendingIntent.getActivity(this@AudioPlayerService, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
            }

            override fun getCurrentContentText(player: Player?): String? {
                return null
            }

            override fun getCurrentContentTitle(player: Player?): String {
                return player?.let {
                    // A null title or a null player gives an empty title.
                    mediaItems[it.currentWindowIndex].title ?: ""
                } ?: ""
            }

            override fun getCurrentLargeIcon(player: Player?, callback: PlayerNotificationManager.BitmapCallback?): Bitmap? {
                return null
            }
        }, object : PlayerNotificationManager.NotificationListener {
                        override fun onNotificationPosted(notificationId: Int, notification: Notification, ongoing: Boolean) {
                            // Each posted notification calls startForeground, which answers the
                            // foreground start made in playSongs.
                            startForeground(notificationId, notification)
                        }

                        override fun onNotificationCancelled(notificationId: Int, dismissedByUser: Boolean) {
                            // Cancelling the notification stops the service, and onDestroy then
                            // releases the player and receivers.
                            stopSelf()
                        }
                    }).apply {
                    setSmallIcon(R.drawable.ic_logo)
                    setUseStopAction(true)
                    setPlayer(player)
                }
    }

    /**
     * Handle play action
     */
    private fun handlePlayerActions(intent: Intent) {
        // Each control action maps to one player call; any other action does nothing.
        when (intent.action) {
            // Moves only when a neighbouring item exists, so on the last item ACTION_NEXT is
            // ignored.
            ACTION_NEXT -> if (player.hasNext()) player.next()
            ACTION_PREVIOUS -> if (player.hasPrevious()) player.previous()
            // Relative seek in milliseconds: at 12000 ms, forward goes to 17000 and backward to
            // 7000.
            ACTION_FIVE_SECONDS_FORWARD -> player.seekTo(player.currentPosition + 5000)
            ACTION_FIVE_SECONDS_BACKWARD -> player.seekTo(player.currentPosition - 5000)
            ACTION_PLAY_PAUSE -> player.playWhenReady = !player.playWhenReady
            // Calls player.stop, unlike ACTION_PLAY_PAUSE, which only flips playWhenReady.
            ACTION_PLAY_STOP -> player.stop()
            // Absolute seek in milliseconds within the current item; a missing extra seeks to 0.
            ACTION_SEEK_TO_POSITION -> player.seekTo(intent.getLongExtra(EXTRA_SEEK_TO_POSITION, 0))
        }
    }

    /**
     * Register player state receiver
     */
    private fun registerPlayerAudioStateReceiver() {
        // The filter lists exactly the seven actions that handlePlayerActions handles.
        val intentFilter = IntentFilter()
        intentFilter.addAction(ACTION_NEXT)
        intentFilter.addAction(ACTION_PREVIOUS)
        intentFilter.addAction(ACTION_FIVE_SECONDS_FORWARD)
        intentFilter.addAction(ACTION_FIVE_SECONDS_BACKWARD)
        intentFilter.addAction(ACTION_PLAY_PAUSE)
        intentFilter.addAction(ACTION_PLAY_STOP)
        intentFilter.addAction(ACTION_SEEK_TO_POSITION)
        // A local registration means only broadcasts sent inside this app's process reach the
        // controls.
        LocalBroadcastManager.getInstance(this).registerReceiver(playerAudioStateBroadcast, intentFilter)
    }

    /**
     * Update media duration
     */
    private fun setupProgressUpdater() {
        // Ticks every 1000 ms starting at once, observed on the main thread, and sends the
        // position only while playWhenReady is true, so while paused at 30000 ms nothing is sent.
        disposable = Observable.interval(0, 1000, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (player.playWhenReady) updateMediaDuration(player.currentPosition)
                }) {
                    Timber.w("Error updating timer: $it")
                }
    }

    /**
     * Binding is refused; clients drive playback with Controller broadcasts and follow it through
     * the service's broadcasts.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {

        val list = intent!!.getParcelableArrayExtra(ARG_MEDIA_ITEMS)
        // The extra arrives as a Parcelable array; Arrays.copyOf with the MediaItemData array
        // class gives a typed array before it becomes a List.
        mediaItems = Arrays.copyOf(list, list.size, Array<MediaItemData>::class.java).toList()

        // Defaults: the first item, and playback starts once prepared.
        val startPosition = intent.getIntExtra(ARG_START_MEDIA_POSITION, 0)
        val playWhenReady = intent.getBooleanExtra(PLAY_AFTER_INIT, true)
        val playingType = intent.getStringExtra(currentPlayingType)

        init(startPosition, playWhenReady, playingType)
        // START_REDELIVER_INTENT asks the system to recreate the service after it is killed and to
        // hand it this intent again, so the recreated service plays the same queue.
        return Service.START_REDELIVER_INTENT
    }

    override fun onDestroy() {

        // The player is detached from the notification manager before it is released.
        playerNotificationManager.setPlayer(null)
        player.release()
        disposable?.dispose()
        // Unregister broadcast receiver
        LocalBroadcastManager.getInstance(this).unregisterReceiver(playerAudioStateBroadcast)
        // Unregister becoming noisy receiver
        unregisterReceiver(becomingNoisyReceiver)
        // Unregister call state listener
        phoneStateListener?.let {
            // LISTEN_NONE removes the call listener registered in callStateListener.
            telephonyManager?.listen(it, PhoneStateListener.LISTEN_NONE)
        }
        super.onDestroy()
    }


    /**
     * Pauses on ringing or an active call and resumes on idle, but only playback that this
     * listener itself paused.
     */
    private fun callStateListener() {
        // Get the telephony manager
        telephonyManager = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        //Starting listening for PhoneState changes
        phoneStateListener = object : PhoneStateListener() {
            override fun onCallStateChanged(state: Int, incomingNumber: String?) {
                when (state) {
                // if at least one call exists or the phone is ringing
                // pause the MediaPlayer, and resume after the call only if it was playing
                    TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.CALL_STATE_RINGING ->
                        if (player.playWhenReady) {
                            player.playWhenReady = false
                            ongoingCall = true
                        }

                    TelephonyManager.CALL_STATE_IDLE ->
                        // phone idle. start playing.
                        if (ongoingCall) {
                            ongoingCall = false
                            player.playWhenReady = true
                        }
                }
            }
        }

        // Register the listener wit the telephony manager
        // Listen for changes to the device call state.
        telephonyManager?.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE)
    }


    /**
     * Unlike the other updaters it is public; it stores the playing type with apply, which writes
     * asynchronously.
     */
    fun updateCurrentPlayingType(currentPlayingType: String) {
        // The type is kept under the currentPlayingType key, apart from the player state's key.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString(AudioPlayerService.currentPlayingType, currentPlayingType).apply()


    }

    /**
     * Records the state in three places: the shared curPlayerState read by Controller, the
     * currentPlayingState preference as the enum name, and an ACTION_PLAYER_STATE_CHANGED
     * broadcast carrying the enum as a Serializable extra.
     */
    private fun updatePlayerState(playerState: AudioPlayerService.PlayerState) {
        curPlayerState = playerState
        updateCurrentPlayingState(playerState.name)

        val intent = Intent(ACTION_PLAYER_STATE_CHANGED)
        intent.putExtra(EXTRA_PLAYER_STATE, playerState)
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
    }


    /**
     * Sends the current item's total length in milliseconds, or 0 on a track change until the
     * length is known.
     */
    private fun setMediaDuration(mediaDuration: Long) {
        val intent = Intent(ACTION_SET_DURATION)
        intent.putExtra(EXTRA_MEDIA_DURATION, mediaDuration)
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
    }

    /**
     * Sends the current playback position in milliseconds; it is called by the ticker and after
     * each seek.
     */
    private fun updateMediaDuration(currentMediaDuration: Long) {
        val intent = Intent(ACTION_UPDATE_DURATION)
        intent.putExtra(EXTRA_MEDIA_UPDATE_DURATION, currentMediaDuration)
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
    }

    private fun updateCurrentMediaPosition(currentPosition: Int) {
        val intent = Intent(ACTION_MEDIA_POSITION_CHANGED)
        intent.putExtra(EXTRA_MEDIA_POSITION, currentPosition)
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
    }

    /**
     * Stores the PlayerState name, for example PLAY, under currentPlayingState.
     */
    private fun updateCurrentPlayingState(playingState: String) {
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString(currentPlayingState, playingState).apply()


    }

    /**
     * Player state
     */
    enum class PlayerState {
        /**
         * LOADING is set only while buffering with playWhenReady true.
         */
        PLAY, PAUSE, LOADING
    }

    /**
     * Each method sends one local broadcast that playerAudioStateBroadcast receives; nothing is
     * returned, so the effect shows only through the service's own broadcasts.
     */
    inner class Controller(context: Context) {

        private val manager: LocalBroadcastManager = LocalBroadcastManager.getInstance(context)

        fun next() {
            val intent = Intent(ACTION_NEXT)
            manager.sendBroadcast(intent)
        }

        fun previous() {
            val intent = Intent(ACTION_PREVIOUS)
            manager.sendBroadcast(intent)
        }

        fun fiveSecondsForward() {
            val intent = Intent(ACTION_FIVE_SECONDS_FORWARD)
            manager.sendBroadcast(intent)
        }

        fun fiveSecondsBackward() {
            val intent = Intent(ACTION_FIVE_SECONDS_BACKWARD)
            manager.sendBroadcast(intent)
        }

        fun playPause() {
            val intent = Intent(ACTION_PLAY_PAUSE)
            manager.sendBroadcast(intent)
        }

        fun playStop() {
            val intent = Intent(ACTION_PLAY_STOP)
            manager.sendBroadcast(intent)
        }

        /**
         * milliseconds is an absolute position within the current item.
         */
        fun seekTo(milliseconds : Long) {
            val intent = Intent(ACTION_SEEK_TO_POSITION)
            intent.putExtra(EXTRA_SEEK_TO_POSITION, milliseconds)
            manager.sendBroadcast(intent)
        }

        /**
         * Gives the last state set by updatePlayerState in this process.
         */
        fun getPlayerState() = curPlayerState
    }

    companion object {
        /**
         * Starts as LOADING and is what Controller.getPlayerState returns. It is shared, because
         * controllers are built on their own instances rather than on the running service.
         */
        private var curPlayerState = PlayerState.LOADING

        const val ACTION_NEXT = "action_next"
        const val ACTION_PREVIOUS = "action_previous"
        const val ACTION_FIVE_SECONDS_FORWARD = "action_five_seconds_forward"
        const val ACTION_FIVE_SECONDS_BACKWARD = "action_five_seconds_backward"
        const val ACTION_PLAY_PAUSE = "action_play_pause"
        const val ACTION_SEEK_TO_POSITION = "action_seek_to_position"
        const val ACTION_PLAY_STOP = "action_play_STOP"

        /**
         * Outgoing actions: ACTION_PLAYER_STATE_CHANGED carries EXTRA_PLAYER_STATE, and
         * ACTION_MEDIA_POSITION_CHANGED carries EXTRA_MEDIA_POSITION.
         */
        const val ACTION_PLAYER_STATE_CHANGED = "action_player_media_changed"
        const val ACTION_MEDIA_POSITION_CHANGED = "action_media_position_changed"
        const val EXTRA_PLAYER_STATE = "extra_player_state"
        const val EXTRA_MEDIA_POSITION = "extra_media_position"

        /**
         * currentPlayingType is used both as the intent extra key and as the preference key, and
         * the next two constants are its values.
         */
        const val currentPlayingType = "current_playing_type"
        const val musicPlayingType = "music_playing_type"
        const val liveStreamPlayingType = "live_stream_playing_type"
        const val currentPlayingState = "current_playing_state"

        /**
         * ACTION_SET_DURATION carries EXTRA_MEDIA_DURATION, and ACTION_UPDATE_DURATION carries
         * EXTRA_MEDIA_UPDATE_DURATION.
         */
        const val ACTION_SET_DURATION = "action_set_duration"
        const val ACTION_UPDATE_DURATION = "action_update_duration"
        const val EXTRA_MEDIA_DURATION = "extra_media_duration"
        const val EXTRA_SEEK_TO_POSITION = "extra_seek_to_position"
        const val EXTRA_CURRENT_PLAYING_MEDIA_POSITION = "extra_current_playing_media_position"
        const val EXTRA_MEDIA_UPDATE_DURATION = "extra_media_update_duration"

        private const val NOTIFICATION_CHANNEL_ID = "MazajFM"
        private const val NOTIFICATION_ID = 126911
        private const val ARG_MEDIA_ITEMS = "arg_media_items"
        private const val PLAY_AFTER_INIT = "play_after_init"
        private const val ARG_START_MEDIA_POSITION = "args_start_media_position"

        /**
         * Asks any running instance to stop before starting again with the new queue;
         * isLiveStreamPlaying only picks which playing type string is sent.
         */
        fun playSongs(context: Context, mediaItems: List<MediaItemData>, startPosition: Int, playAfterInit: Boolean = true, isLiveStreamPlaying: Boolean = false) {
            val intent = Intent(context, AudioPlayerService::class.java)
            context.stopService(intent)
            // The list goes in as an array extra, which onStartCommand reads back with
            // getParcelableArrayExtra.
            intent.putExtra(ARG_MEDIA_ITEMS, mediaItems.toTypedArray())
            intent.putExtra(ARG_START_MEDIA_POSITION, startPosition)
            intent.putExtra(PLAY_AFTER_INIT, playAfterInit)

            if (isLiveStreamPlaying)
                intent.putExtra(currentPlayingType, liveStreamPlayingType)
            else
                intent.putExtra(currentPlayingType, musicPlayingType)
            // After a foreground start, the service must call startForeground soon; that happens
            // in onNotificationPosted once the notification manager posts its first notification.
            Util.startForegroundService(context, intent)
        }

        fun stop(context: Context) {
            // Stopping the service runs onDestroy, which releases the player and removes every
            // registration.
            context.stopService(Intent(context, AudioPlayerService::class.java))
        }
    }
}
