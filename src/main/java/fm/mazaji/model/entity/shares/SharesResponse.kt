/*
 * Wraps the shares programs, one DataItem each, under the key data.
 */
package fm.mazaji.model.entity.shares

import com.google.gson.annotations.SerializedName

data class SharesResponse(

	@field:SerializedName("data")
	val data: List<DataItem>? = null
)
