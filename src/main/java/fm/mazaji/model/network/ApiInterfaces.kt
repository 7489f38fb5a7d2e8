/*
 * Retrofit turns these declarations into HTTP requests on paths from ApiUrls, resolved against the
 * base URL set on the Retrofit builder. List screens use GET calls that emit a parsed response
 * body. Notification settings go as form fields and return a Completable that carries only success
 * or failure. A recording is uploaded as a multipart body whose raw ResponseBody comes back in a
 * Single.
 */
package fm.mazaji.model.network

import fm.mazaji.model.entity.BasicResponse
import fm.mazaji.model.entity.artists.AllArtistsResponse
import fm.mazaji.model.entity.home.HomeResponse
import fm.mazaji.model.entity.latest.LatestResponse
import fm.mazaji.model.entity.programs.ProgramsResponse
import fm.mazaji.model.entity.search.SearchResponse
import fm.mazaji.model.entity.shares.SharesResponse
import fm.mazaji.model.entity.songs.AllSongsResponse
import fm.mazaji.model.entity.top20.Top20Response
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import java.util.HashMap
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

interface ApiInterfaces {


    @GET(ApiUrls.homeUrl)
    fun getHomeData(): Observable<HomeResponse>

    @GET(ApiUrls.songsUrl)
    fun getAllSongsData(): Observable<AllSongsResponse>

    @GET(ApiUrls.top20Url)
    fun getTop20Data(): Observable<Top20Response>

    @GET(ApiUrls.latestUrl)
    fun getLatestData(): Observable<LatestResponse>

    @GET(ApiUrls.artistsUrl)
    fun getAllArtistsData(): Observable<AllArtistsResponse>

    /**
     * The text becomes the data query parameter, for example search?data=abc, and Retrofit
     * URL-encodes it.
     */
    @GET(ApiUrls.searchUrl)
    fun search(@Query("data") text: String): Observable<SearchResponse?>

    @GET(ApiUrls.sharesListUrl)
    fun getSharesData(): Observable<SharesResponse>

    @GET(ApiUrls.programsListUrl)
    fun getProgramsData(): Observable<ProgramsResponse>

    /**
     * The body is sent as the form pair notificationKey=token.
     */
    @FormUrlEncoded
    @POST(ApiUrls.addToken)
    fun uploadNotificationTokenToServer(@Field("notificationKey") token: String): Completable

    /**
     * The Boolean is sent as its text form, status=true or status=false.
     */
    @FormUrlEncoded
    @POST(ApiUrls.notificationPermission)
    fun updateNotificationPermission(@Field("status") status: Boolean): Completable

    @Multipart
    @POST(ApiUrls.addComment)
    fun uploadRecord(
        @Part("topic_id") topicId: RequestBody,
        @Part file: MultipartBody.Part
    ): Single<ResponseBody>


    /**
     * Each map entry becomes one form field, and Retrofit rejects a null key or value.
     */
    @POST(ApiUrls.contactus)
    @FormUrlEncoded
    fun sendContactus(@FieldMap params: HashMap<String, String>): Observable<BasicResponse?>
}
