/*
 * A program with its name, cover, host and episodes; each EpisodesItem keeps just an id and the
 * file to play, and any field may be null.
 */
package fm.mazaji.model.entity.programs

import com.google.gson.annotations.SerializedName

data class ProgramItem(

	@field:SerializedName("name")
	val name: String? = null,

	@field:SerializedName("cover")
	val cover: String? = null,

	@field:SerializedName("host")
	val host: String? = null,

	@field:SerializedName("episodes")
	val episodes: List<EpisodesItem>? = null
)

data class EpisodesItem(

	@field:SerializedName("id")
	val id: Int? = null,

	@field:SerializedName("playfile")
	val playfile: String? = null
)
