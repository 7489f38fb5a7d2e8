// Stands in for Firebase Dynamic Links' DynamicLink: the long link built from what was set.
package com.google.firebase.dynamiclinks

import android.app.ActivityThread
import android.net.Uri
import java.net.URLEncoder

class DynamicLink(val uri: Uri) {
    class Builder {
        private var domain = ""
        private var link: Uri? = null
        private var android: AndroidParameters? = null
        private var ios: IosParameters? = null
        private var social: SocialMetaTagParameters? = null

        fun setLink(link: Uri) = apply { this.link = link }
        fun setDynamicLinkDomain(domain: String) = apply { this.domain = domain }
        fun setAndroidParameters(p: AndroidParameters) = apply { android = p }
        fun setIosParameters(p: IosParameters) = apply { ios = p }
        fun setSocialMetaTagParameters(p: SocialMetaTagParameters) = apply { social = p }

        fun buildDynamicLink() = DynamicLink(Uri.parse("https://$domain/?" + listOf(
            "link" to link?.toString(), "apn" to android?.packageName, "ibi" to ios?.bundleId,
            "st" to social?.title, "sd" to social?.description
        ).filter { it.second != null }.joinToString("&") { it.first + "=" + URLEncoder.encode(it.second, "UTF-8") }))
    }

    class AndroidParameters(val packageName: String) {
        class Builder(private val packageName: String = ActivityThread.currentApplication().packageName) {
            /**
             * The version is ignored in this stub, so the built link carries no minimum version,
             * unlike the Firebase builder, which adds it as the amv parameter.
             */
            fun setMinimumVersion(version: Int) = this
            fun build() = AndroidParameters(packageName)
        }
    }

    class IosParameters(val bundleId: String) {
        class Builder(private val bundleId: String) {
            fun build() = IosParameters(bundleId)
        }
    }

    class SocialMetaTagParameters(val title: String?, val description: String?) {
        class Builder {
            private var title: String? = null
            private var description: String? = null
            fun setTitle(title: String) = apply { this.title = title }
            fun setDescription(description: String) = apply { this.description = description }
            fun build() = SocialMetaTagParameters(title, description)
        }
    }
}
