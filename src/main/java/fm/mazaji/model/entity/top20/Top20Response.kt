/*
 * Gson fills this holder from the JSON body of the top 20 list; any key absent from the response
 * leaves its field null.
 */
package fm.mazaji.model.entity.top20

import com.google.gson.annotations.SerializedName
import fm.mazaji.model.entity.Links
import fm.mazaji.model.entity.MediaItemData
import fm.mazaji.model.entity.Meta

data class Top20Response(

	@field:SerializedName("data")
	val data: List<MediaItemData>? = null,

	@field:SerializedName("meta")
	val meta: Meta? = null,

	@field:SerializedName("links")
	val links: Links? = null
)
