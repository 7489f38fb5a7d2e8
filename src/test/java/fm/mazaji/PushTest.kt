/*
 * Builds MazajFirebaseMessagingService with Robolectric and calls its callbacks directly. A data
 * message shows a notification only once the notifications preference is on. A new token is sent
 * to the test server, which records it in tokens.
 */
package fm.mazaji

import android.app.Notification
import android.app.NotificationManager
import android.preference.PreferenceManager
import com.google.firebase.messaging.RemoteMessage
import fm.mazaji.fcm.MazajFirebaseMessagingService
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushTest {
    companion object {
        @BeforeClass @JvmStatic fun server() { TestServer.server }
    }

    private val service = Robolectric.buildService(MazajFirebaseMessagingService::class.java).create().get()

    @Test
    fun messageNotifiesOnlyWhileNotificationsOn() {
        val app = RuntimeEnvironment.getApplication()
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        // A data-only message whose text is under the "message" key.
        val message = RemoteMessage(mapOf("message" to "New show tonight"))
        service.onMessageReceived(message)
        // With the preference unset, no notification is posted.
        assertEquals(0, notifications.size())

        // commit, so the flag is stored before the next call reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("prefs_show_notification_key", true).commit()
        service.onMessageReceived(message)
        assertEquals("New show tonight", notifications.allNotifications.single().extras.getCharSequence(Notification.EXTRA_TEXT).toString())
    }

    @Test
    fun newTokenReachesServer() {
        service.onNewToken("push-test-token")
        // The upload completes asynchronously, so the test polls the server's recorded tokens.
        idleUntil { "push-test-token" in TestServer.server.tokens }
    }
}
