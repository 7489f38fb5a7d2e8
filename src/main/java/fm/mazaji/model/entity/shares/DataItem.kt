package fm.mazaji.model.entity.shares

import com.google.gson.annotations.SerializedName

/**
 * A program with the topics listeners can answer.
 */
data class DataItem(

	@field:SerializedName("name")
	val name: String? = null,

	@field:SerializedName("cover")
	val cover: String? = null,

	@field:SerializedName("topics")
	val topics: List<TopicsItem>? = null
)
