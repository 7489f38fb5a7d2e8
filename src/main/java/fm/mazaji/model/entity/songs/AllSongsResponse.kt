/*
 * Gson fills this holder from the JSON body of the songs list; any key absent from the response
 * leaves its field null.
 */
package fm.mazaji.model.entity.songs

import com.google.gson.annotations.SerializedName
import fm.mazaji.model.entity.Links
import fm.mazaji.model.entity.MediaItemData
import fm.mazaji.model.entity.Meta

data class AllSongsResponse(

	@field:SerializedName("data")
	val data: List<MediaItemData>? = null,

	@field:SerializedName("meta")
	val meta: Meta? = null,

	@field:SerializedName("links")
	val links: Links? = null
)
