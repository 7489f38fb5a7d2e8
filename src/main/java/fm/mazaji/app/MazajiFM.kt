/*
 * Application class that keeps a static handle to itself, applies the saved locale whenever the
 * context is attached, created or reconfigured, and starts Crashlytics. On creation it also sends
 * the Firebase instance token to the server once. A default-preferences flag starts true and is
 * cleared only after the server accepts the token, so a failed upload is retried on the next
 * process start.
 */
package fm.mazaji.app

import android.app.Application
import android.content.Context
import android.content.res.Configuration
import android.preference.PreferenceManager
import androidx.core.content.edit
import com.crashlytics.android.Crashlytics
import com.google.firebase.iid.FirebaseInstanceId
import fm.mazaji.model.network.NetworkApiService
import fm.mazaji.utils.language.LocaleManager
import io.fabric.sdk.android.Fabric
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

class MazajiFM : Application() {

    private lateinit var networkService: NetworkApiService
    /**
     * Lazy because shared preferences need the base context, which is attached only after the
     * Application is constructed.
     */
    val prefs by lazy {
        PreferenceManager.getDefaultSharedPreferences(this)
    }

    companion object {
        private const val PREFS_FIRST_TIME_SENDING_FCM_TOKEN = "prefs_first_time_sending_fcm_token"
        private lateinit var mutableMazajiFMApp: MazajiFM
        /**
         * Throws if read before onCreate stores the instance, since the lateinit field is unset;
         * after the first read the value is cached.
         */
        val app: MazajiFM by lazy { mutableMazajiFMApp }
    }

    override fun onCreate() {
        super.onCreate()
        // Stored first so that code reached from the following calls can already use app.
        mutableMazajiFMApp = this
        networkService = NetworkApiService()

        sendFcmTokenWhenTheUserFirstTime()
        LocaleManager.setLocale(this)
        Fabric.with(this, Crashlytics())
    }

    override fun attachBaseContext(base: Context?) {
        // The non-null assertion throws if the system ever passes a null context.
        super.attachBaseContext(base!!)

        LocaleManager.setLocale(this)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        LocaleManager.setLocale(this)
    }

    private fun sendFcmTokenWhenTheUserFirstTime() {
        // A missing key counts as true, so a fresh install uploads.
        if(prefs.getBoolean(PREFS_FIRST_TIME_SENDING_FCM_TOKEN, true)) {
            val firebaseInstanceId = FirebaseInstanceId.getInstance()

            firebaseInstanceId.instanceId
                .addOnSuccessListener {
                    // The upload runs on an IO thread, and both outcomes are logged.
                    networkService.api.uploadNotificationTokenToServer(it.token)
                        .subscribeOn(Schedulers.io())
                        .subscribe({
                            Timber.d("Notification token upload successfully to the server")

                            prefs.edit{
                                // Cleared only here, after the server accepts the token.
                                putBoolean(PREFS_FIRST_TIME_SENDING_FCM_TOKEN, false)
                            }
                        }, {
                            // The flag stays true, so the next onCreate tries the upload again.
                            Timber.w("Failed to upload notification token to the server: $it")
                        })
                }
                .addOnFailureListener {
                    Timber.w("Failed to get FCM notification token")
                }
        }
    }
}
