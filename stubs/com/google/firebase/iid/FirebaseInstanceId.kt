// Stands in for Firebase Instance ID: the token is made once on the device and kept in the app's preferences.
package com.google.firebase.iid

import android.app.ActivityThread
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

object FirebaseInstanceId {
    fun getInstance() = this

    val instanceId: Task<InstanceIdResult>
        get() {
            val prefs = ActivityThread.currentApplication().getSharedPreferences("firebase_iid", 0)
            val token = prefs.getString("token", null)
                ?: UUID.randomUUID().toString().also { prefs.edit().putString("token", it).apply() }
            return Tasks.forResult(InstanceIdResult(token))
        }
}
