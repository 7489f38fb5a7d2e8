/*
 * A reply made of a status flag and a message; either may be null.
 */
package fm.mazaji.model.entity

import com.google.gson.annotations.SerializedName

data class BasicResponse(

	@field:SerializedName("status")
	val status: Boolean? = null,

	@field:SerializedName("message")
	val message: String? = null
)
