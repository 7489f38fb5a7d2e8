/*
 * Holds the server roots and endpoint paths as const values, so Retrofit annotations can use them.
 * Paths have no leading slash, so they resolve beneath baseUrl, which ends with one.
 */
package fm.mazaji.model.network

object ApiUrls {

    const val baseUrl = "https://app.radio.example/api/"
    const val imageBaseUrl = "https://app.radio.example/storage/"
    const val homeUrl = "home"
    const val songsUrl = "songs"
    const val top20Url = "songs/top20"
    const val latestUrl = "songs/latestreleases"
    const val artistsUrl = "artists"
    const val searchUrl = "search"
    const val singleArtistsUrl = "artists/{id}"
    const val artistSongsUrl = "artists/{id}/songs"
    const val sharesListUrl = "topics"
    const val programsListUrl = "shows"
    const val addToken = "notifications"
    const val notificationPermission = "notifications/permission"
    const val addComment = "comment/add"
    const val contactus = "contacts"

}
