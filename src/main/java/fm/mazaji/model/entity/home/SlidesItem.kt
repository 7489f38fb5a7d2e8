/*
 * One banner slide of the home feed; only its image link is mapped.
 */
package fm.mazaji.model.entity.home

import com.google.gson.annotations.SerializedName

data class SlidesItem(

	@field:SerializedName("image")
	val image: String? = null
)
