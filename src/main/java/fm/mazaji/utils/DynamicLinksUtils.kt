/*
 * Builds a Firebase dynamic link that points to a fixed URL on a fixed link domain. The link
 * carries Android and iOS app parameters and social preview tags titled with the caller's text.
 * The builder is assembled and built in one chain, then the resulting URI is logged and returned.
 */
package fm.mazaji.utils

import android.net.Uri
import android.util.Log

import com.google.firebase.dynamiclinks.DynamicLink
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks

object DynamicLinksUtils {
    private const val link = "https://app.example/"
    private const val ios_packageName = "com.example.App"
    private const val android_packageName = "com.example.app"
    private const val dynamicLinkDomain = "links.app.example"

    fun createDynamicLink(title: String): Uri {
        // buildDynamicLink assembles the link locally without a network call, so the result is the
        // long-form URI rather than a shortened one.
        val dynamicLink = FirebaseDynamicLinks.getInstance().createDynamicLink()
            .setLink(Uri.parse(link))
            .setDynamicLinkDomain(dynamicLinkDomain)
            .setAndroidParameters(
                DynamicLink.AndroidParameters.Builder(android_packageName)
                    .setMinimumVersion(1)
                    .build()
            )
            .setIosParameters(
                DynamicLink.IosParameters.Builder(ios_packageName).build()
            )
            .setSocialMetaTagParameters(
                DynamicLink.SocialMetaTagParameters.Builder()
                    .setTitle(title)
                    .setDescription("")
                    .build()
            )

            .setAndroidParameters(DynamicLink.AndroidParameters.Builder().build())
.buildDynamicLink()

        // The title passed in ends up inside this URI's query, so its length adds directly to the
        // link's length.
        val uri = dynamicLink.uri
        Log.e("DynamicLinksUtils","Link : $uri")
        return uri
    }
}
