/*
 * Wraps a list of MediaItemData under the key data; null if missing.
 */
package fm.mazaji.model.entity.latest

import com.google.gson.annotations.SerializedName
import fm.mazaji.model.entity.MediaItemData

data class LatestResponse(

	@field:SerializedName("data")
	val data: List<MediaItemData>? = null
)
