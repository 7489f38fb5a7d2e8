// Stands in for Firebase Instance ID's result: the device's token.
package com.google.firebase.iid

class InstanceIdResult(val token: String)
