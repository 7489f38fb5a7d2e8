/*
 * Paging counters of a list reply: current and last page, page size and total; each may be null.
 */
package fm.mazaji.model.entity

import com.google.gson.annotations.SerializedName

data class Meta(

	@field:SerializedName("current_page")
	val currentPage: Int? = null,

	@field:SerializedName("last_page")
	val lastPage: Int? = null,

	@field:SerializedName("per_page")
	val perPage: Int? = null,

	@field:SerializedName("total")
	val total: Int? = null
)
