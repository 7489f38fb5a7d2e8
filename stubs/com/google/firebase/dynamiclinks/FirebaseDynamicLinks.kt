// Stands in for Firebase Dynamic Links: links are built locally, nothing is sent.
package com.google.firebase.dynamiclinks

object FirebaseDynamicLinks {
    fun getInstance() = this

    fun createDynamicLink() = DynamicLink.Builder()
}
