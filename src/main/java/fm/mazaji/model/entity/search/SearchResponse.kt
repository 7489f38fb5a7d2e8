/*
 * Search results in three lists: songs as MediaItemData, artists as ArtistItem and shows as
 * ProgramItem. A list missing from the reply stays null, not empty.
 */
package fm.mazaji.model.entity.search

import com.google.gson.annotations.SerializedName
import fm.mazaji.model.entity.MediaItemData
import fm.mazaji.model.entity.artists.ArtistItem
import fm.mazaji.model.entity.programs.ProgramItem

data class SearchResponse(

	@field:SerializedName("songs")
	val songs: List<MediaItemData>? = null,

	@field:SerializedName("artists")
	val artists: List<ArtistItem>? = null,

	@field:SerializedName("shows")
	val shows: List<ProgramItem>? = null
)
