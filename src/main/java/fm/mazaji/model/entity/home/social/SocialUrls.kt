/*
 * Groups Gson-mapped icon/url entries for four social networks, each nullable when absent.
 */
package fm.mazaji.model.entity.home.social

import com.google.gson.annotations.SerializedName

/**
 * The social_urls key nests this same type, so a wrapper and its inner payload both parse here.
 */
data class SocialUrls(@SerializedName("social_urls") val socialUrls: SocialUrls? = null,
                      @SerializedName("snapchat") val snapchat: Snapchat? = null,
                      @SerializedName("twitter") val twitter: Twitter? = null,
                      @SerializedName("facebook") val facebook: Facebook? = null,
                      @SerializedName("instagram") val instagram: Instagram? = null)
