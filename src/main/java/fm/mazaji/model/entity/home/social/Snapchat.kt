/*
 * Holds a Snapchat entry's icon and url; a missing key leaves null.
 */
package fm.mazaji.model.entity.home.social

import com.google.gson.annotations.SerializedName

data class Snapchat(@SerializedName("icon") val icon: String? = null, @SerializedName("url") val url: String? = null)
