/*
 * An ad of the home feed: its image, name, link target and id, each nullable.
 */
package fm.mazaji.model.entity.home

import com.google.gson.annotations.SerializedName

data class AdItem(

	@field:SerializedName("img")
	val img: String? = null,

	@field:SerializedName("name")
	val name: String? = null,

	@field:SerializedName("url")
	val url: String? = null,

	@field:SerializedName("id")
	val id: Int? = null
)
