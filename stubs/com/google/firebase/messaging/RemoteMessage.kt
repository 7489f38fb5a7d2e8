// Stands in for Firebase Cloud Messaging's message: its data payload.
package com.google.firebase.messaging

data class RemoteMessage(val data: Map<String, String>)
