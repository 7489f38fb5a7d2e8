/*
 * Page links of a paged reply: first, last, previous and next; a missing one stays null.
 */
package fm.mazaji.model.entity

import com.google.gson.annotations.SerializedName

data class Links(

	@field:SerializedName("first")
	val first: String? = null,

	@field:SerializedName("last")
	val last: String? = null,

	@field:SerializedName("prev")
	val prev: String? = null,

	@field:SerializedName("next")
	val next: String? = null
)
