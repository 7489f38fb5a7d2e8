/*
 * Maps a playable item from JSON and carries it through Parcels, with its Artist nested as a
 * Parcelable. The companion also gives list adapters a DiffUtil callback: two items are the same
 * row when their ids match, and unchanged when all their fields are equal.
 */
package fm.mazaji.model.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.recyclerview.widget.DiffUtil
import com.google.gson.annotations.SerializedName

/**
 * One playable item: a song, an episode or the live stream. Parcelable because queues travel as
 * arrays through Bundles and Intents.
 */
data class MediaItemData(

	@field:SerializedName("playfile")
	val playfile: String? = null,

	@field:SerializedName("artist")
	val artist: Artist? = null,

	@field:SerializedName("id")
	val id: Int? = null,

	@field:SerializedName("title")
	val title: String? = null
) : Parcelable {

	/**
	 * Reads playfile, artist, id and title in the order writeToParcel writes them, so a change to
	 * one side needs the same change on the other.
	 */
	constructor(parcel: Parcel) : this(
		parcel.readString(),
		parcel.readParcelable(Artist::class.java.classLoader),
		parcel.readValue(Int::class.java.classLoader) as Int?,
		parcel.readString()
	)

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeString(playfile)
		// The caller's flags are passed on to the nested Artist.
		parcel.writeParcelable(artist, flags)
		parcel.writeValue(id)
		parcel.writeString(title)
	}

	override fun describeContents() = 0

	companion object {
		@JvmField
		val CREATOR = object : Parcelable.Creator<MediaItemData> {
			override fun createFromParcel(parcel: Parcel) = MediaItemData(parcel)
			override fun newArray(size: Int) = arrayOfNulls<MediaItemData>(size)
		}

		val diffCallback = object : DiffUtil.ItemCallback<MediaItemData>() {
			// Matching on id alone means two items whose ids are both null count as the same item.
			override fun areItemsTheSame(oldItem: MediaItemData, newItem: MediaItemData) = oldItem.id == newItem.id
			// Data-class equality, which includes the nested Artist's fields, decides whether a
			// row is redrawn.
			override fun areContentsTheSame(oldItem: MediaItemData, newItem: MediaItemData) = oldItem == newItem
		}
	}
}
