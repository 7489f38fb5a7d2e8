/*
 * Maps a topic from JSON and carries it through Parcels. Unlike the other fields, type is a
 * non-null Int that defaults to 1, so it is parcelled with writeInt, while id uses writeValue so
 * that a null id is kept.
 */
package fm.mazaji.model.entity.shares

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * type 1 is a topic row, 0 a program's title row in the shares list.
 */
data class TopicsItem(

	@field:SerializedName("id")
	val id: Int? = null,

	@field:SerializedName("name")
	val name: String? = null,

	@field:SerializedName("body")
	val body: String? = null,

	@field:SerializedName("image")
	var image: String? = null,

	@field:SerializedName("type")
	val type: Int = 1
) : Parcelable {

	/**
	 * The read order must match writeToParcel field for field; type uses readInt because writeInt
	 * stores it without the type tag that readValue expects.
	 */
	constructor(parcel: Parcel) : this(
		parcel.readValue(Int::class.java.classLoader) as Int?,
		parcel.readString(),
		parcel.readString(),
		parcel.readString(),
		parcel.readInt()
	)

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeValue(id)
		parcel.writeString(name)
		parcel.writeString(body)
		// image is the only var, so it can change after parsing; the parcel carries whatever value
		// it holds at the time of writing.
		parcel.writeString(image)
		parcel.writeInt(type)
	}

	override fun describeContents() = 0

	companion object {
		@JvmField
		val CREATOR = object : Parcelable.Creator<TopicsItem> {
			override fun createFromParcel(parcel: Parcel) = TopicsItem(parcel)
			override fun newArray(size: Int) = arrayOfNulls<TopicsItem>(size)
		}
	}
}
