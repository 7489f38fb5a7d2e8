/*
 * Firebase messaging service that turns incoming data messages into a system notification and
 * sends refreshed tokens to the server. A notification is shown only when the message has a data
 * map and the notification setting is on. showNotification reads the "message" entry and builds a
 * notification that opens MainActivity. On Oreo and later it creates the channel first, then posts
 * under one fixed id, so a new notification replaces the previous one. onNewToken uploads each
 * non-null token through a new network service and leaves the application's first-time flag
 * untouched.
 */
package fm.mazaji.fcm

import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import android.preference.PreferenceManager
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import fm.mazaji.R
import fm.mazaji.model.network.NetworkApiService
import fm.mazaji.ui.feature.vp.base.MainActivity
import fm.mazaji.ui.feature.vp.settings.SettingsFragment
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

class MazajFirebaseMessagingService : FirebaseMessagingService() {

    private val prefs by lazy {
        PreferenceManager.getDefaultSharedPreferences(this)
    }

    companion object {
        /**
         * Posting again with this id replaces the visible notification instead of adding a second
         * one.
         */
        private const val NOTIFICATION_ID = 1235
    }

    override fun onMessageReceived(message: RemoteMessage?) {
        super.onMessageReceived(message)
        Timber.e("A new notification received: $message")

        // The setting defaults to false, so nothing is shown until the user turns notifications
        // on.
        if (message?.data != null && prefs.getBoolean(SettingsFragment.PREFS_SHOW_NOTIFICATION_KEY, false)) {
            showNotification(message.data)
        }
    }

    /**
     * A null token is ignored, and an upload failure is only logged, with no retry.
     */
    @SuppressLint("CheckResult")
    override fun onNewToken(token: String?) {
        super.onNewToken(token)
        Timber.d("A new notification token received")

        val networkService = NetworkApiService()
        if (token != null) {
            networkService.api.uploadNotificationTokenToServer(token)
                .subscribeOn(Schedulers.io())
                .subscribe({
                    Timber.d("Notification token upload successfully to the server")
                }, {
                    Timber.w("Failed to upload notification token to the server: $it")
                })
        }
    }

    private fun showNotification(data: Map<String, String>) {
        // This is null when the payload has no "message" key, and the notification then has no
        // body text.
        var notificationMessage = data["message"]


        val channelId = getString(R.string.default_notification_channel_id)
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        // Tapping the notification opens MainActivity with a plain intent that carries none of the
        // message data.
        val pendingIntent = PendingIntent.getActivity(this, 0,
            Intent(this, MainActivity::class.java), 0)

        val notificationBuilder = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(getString(R.string.app_name))
            .setContentText(notificationMessage)
            .setAutoCancel(true)
            .setSound(defaultSoundUri)
            .setContentIntent(pendingIntent)

        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists does nothing, so this is repeated on every
            // notification, and the channel id also serves as its visible name.
            val channel = NotificationChannel(channelId,
                channelId,
                NotificationManager.IMPORTANCE_DEFAULT)
            notificationManager.createNotificationChannel(channel)
        }

        notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build())
    }
}
