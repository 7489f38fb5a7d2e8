/*
 * An artist's name and photo, as the artists list and search give.
 */
package fm.mazaji.model.entity.artists

import com.google.gson.annotations.SerializedName

data class ArtistItem(

	@field:SerializedName("name")
	val name: String? = null,

	@field:SerializedName("photo")
	val photo: String? = null
)
