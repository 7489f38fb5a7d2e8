/*
 * Wraps the artist list under the key data; null when absent.
 */
package fm.mazaji.model.entity.artists

import com.google.gson.annotations.SerializedName

data class AllArtistsResponse(

	@field:SerializedName("data")
	val data: List<ArtistItem>? = null
)
