// Stands in for Firebase Cloud Messaging's service; messages and tokens reach it only through these calls.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

abstract class FirebaseMessagingService : Service() {
    open fun onMessageReceived(message: RemoteMessage?) {}

    open fun onNewToken(token: String?) {}

    override fun onBind(intent: Intent?): IBinder? = null
}
