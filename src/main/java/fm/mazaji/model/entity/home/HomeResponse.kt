/*
 * Gson maps the home feed into this file's types. Top 20 and latest releases share HomeSection, a
 * title over a list of MediaItemData, while shows holds ShowItem pages in a mutable list. Urls
 * holds the stream, YouTube and home links.
 */
package fm.mazaji.model.entity.home

import com.google.gson.annotations.SerializedName
import fm.mazaji.model.entity.MediaItemData
import fm.mazaji.model.entity.home.social.SocialUrls

/**
 * The home feed: every section is optional, and a missing key leaves it null.
 */
data class HomeResponse(

	@field:SerializedName("slides")
	val slides: List<SlidesItem>? = null,

	@field:SerializedName("home_top20")
	val homeTop20: HomeSection? = null,

	@field:SerializedName("latest_releases")
	val latestReleases: HomeSection? = null,

	@field:SerializedName("shows")
	val shows: Shows? = null,

	@field:SerializedName("ads")
	val ads: List<AdItem>? = null,

	@field:SerializedName("urls")
	val urls: Urls? = null,

	@field:SerializedName("social_urls")
	val socialUrls: SocialUrls? = null
)

data class HomeSection(

	@field:SerializedName("title")
	val title: String? = null,

	@field:SerializedName("content")
	val content: List<MediaItemData>? = null
)

/**
 * content is a MutableList, unlike HomeSection's read-only list, so items can be added to or
 * removed from it after parsing.
 */
data class Shows(

	@field:SerializedName("title")
	val title: String? = null,

	@field:SerializedName("content")
	val content: MutableList<ShowItem>? = null
)

/**
 * The property names end in URL while the JSON keys end in url; Gson matches on the serialized
 * names only.
 */
data class Urls(

	@field:SerializedName("stream_url")
	val streamURL: String? = null,

	@field:SerializedName("youtube")
	val youtube: String? = null,

	@field:SerializedName("home_url")
	val homeURL: String? = null
)
