/*
 * An artist as the API sends it, mapped by Gson through the serialized names; every field is
 * nullable and defaults to null, so a missing key leaves it null. It also travels through Parcels,
 * nested inside MediaItemData.
 */
package fm.mazaji.model.entity

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Artist(

	@field:SerializedName("id")
	val id: Int? = null,

	@field:SerializedName("slug")
	val slug: String? = null,

	@field:SerializedName("name")
	val name: String? = null,

	@field:SerializedName("photo")
	val photo: String? = null,

	@field:SerializedName("bio")
	val bio: String? = null,

	@field:SerializedName("created_at")
	val createdAt: String? = null,

	@field:SerializedName("updated_at")
	val updatedAt: String? = null
) : Parcelable {

	/**
	 * Reads in exactly the order writeToParcel writes; readValue lets a null id come back as null
	 * rather than 0.
	 */
	constructor(parcel: Parcel) : this(
		parcel.readValue(Int::class.java.classLoader) as Int?,
		parcel.readString(),
		parcel.readString(),
		parcel.readString(),
		parcel.readString(),
		parcel.readString(),
		parcel.readString()
	)

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeValue(id)
		parcel.writeString(slug)
		parcel.writeString(name)
		parcel.writeString(photo)
		parcel.writeString(bio)
		parcel.writeString(createdAt)
		parcel.writeString(updatedAt)
	}

	override fun describeContents() = 0

	companion object {
		@JvmField
		val CREATOR = object : Parcelable.Creator<Artist> {
			override fun createFromParcel(parcel: Parcel) = Artist(parcel)
			override fun newArray(size: Int) = arrayOfNulls<Artist>(size)
		}
	}
}
