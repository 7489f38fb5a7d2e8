/*
 * Wraps the program list under the key data; null if missing.
 */
package fm.mazaji.model.entity.programs

import com.google.gson.annotations.SerializedName

data class ProgramsResponse(

	@field:SerializedName("data")
	val data: List<ProgramItem>? = null
)
