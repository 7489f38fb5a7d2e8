package fm.mazaji.model.entity.home

import com.google.gson.annotations.SerializedName

/**
 * A show page of the home pager; ads are shown as show items too, with isAdd set and their link in
 * adUrl.
 */
data class ShowItem(

	@field:SerializedName("image")
	val image: String? = null,

	@field:SerializedName("name")
	val name: String? = null,

	@field:SerializedName("host")
	val host: String? = null,

	@field:SerializedName("cover")
	val cover: String? = null,

	@field:SerializedName("id")
	val id: Int? = null,

	@field:SerializedName("ad_url")
	val adUrl: String? = null,

	@field:SerializedName("is_ad")
	val isAdd: Boolean = false
)
