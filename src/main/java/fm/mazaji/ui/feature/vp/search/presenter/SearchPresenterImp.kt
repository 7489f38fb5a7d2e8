/*
 * Fetches artists, shows, songs and search results from the network service and hands each
 * response to the attached SearchView. Every request follows one path: turn on the matching
 * progress indicator, wrap the api call with getPreparedObservable, subscribe, and register the
 * subscription in the shared CompositeDisposable. On a result it turns the indicator off and
 * forwards the response; on an error it calls showRXFailure. setView must run before any request,
 * because each method touches searchView first. dispose cancels whatever is still pending.
 */
package fm.mazaji.ui.feature.vp.search.presenter

import android.content.Context
import android.util.Log
import fm.mazaji.model.entity.artists.AllArtistsResponse
import fm.mazaji.model.entity.programs.ProgramsResponse
import fm.mazaji.model.entity.search.SearchResponse
import fm.mazaji.model.entity.songs.AllSongsResponse
import fm.mazaji.model.network.NetworkApiService
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

class SearchPresenterImp(
    var networkApiService: NetworkApiService,
    var context: Context
) : SearchPresenter {
    /**
     * This is lateinit, so calling any request method before setView throws
     * UninitializedPropertyAccessException.
     */
    lateinit var searchView: SearchView
    private val TAG: String = "SearchPresenter"

    /**
     * Holds every subscription started, so dispose cancels them all.
     */
    private val disposable = CompositeDisposable()

    override fun setView(searchView: SearchView) {
        this.searchView = searchView
    }
    /**
     * Turns on the artist indicator before subscribing, so it is visible for the whole request.
     */
    override fun getAllArtist() {
        searchView.showArtistsProgressBar(true)

        // The call to getPreparedObservable uses the same null, false, false arguments in all four
        // requests. Its result is cast to the expected response type.
        val preparedObservable: Observable<AllArtistsResponse> =
            networkApiService.getPreparedObservable(
                networkApiService.getApi().getAllArtistsData(),
                null,
                false,
                false) as Observable<AllArtistsResponse>

        preparedObservable.subscribe(object : Observer<AllArtistsResponse> {
                override fun onSubscribe(d: Disposable) {
                    // Adding the subscription here, before any emission, lets dispose cancel a
                    // request that has not answered yet.
                    disposable.add(d)
                }

                // The indicator is turned off and the data delivered only when a response item
                // arrives.
                override fun onNext(response: AllArtistsResponse) {
                    Log.e(TAG, "$TAG  Response : $response")
                    searchView.showArtistsProgressBar(false)
                    searchView.setOnGetAllArtistsResponse(response)
                }

                override fun onError(e: Throwable) {
                    Log.e(TAG, "Error ${e.message} || ${e.cause}")
                    searchView.showRXFailure()
                }

                // This is left empty because all result handling happens in onNext.
                override fun onComplete() {

                }
            })

    }

    /**
     * Uses the same flow as getAllArtist, but with the programs endpoint and the shows indicator.
     */
    override fun getAllShows() {
        searchView.showShowsProgressBar(true)

        val preparedObservable: Observable<ProgramsResponse> =
            networkApiService.getPreparedObservable(
                networkApiService.getApi().getProgramsData(),
                null,
                false,
                false) as Observable<ProgramsResponse>

        preparedObservable.subscribe(object : Observer<ProgramsResponse> {
            override fun onSubscribe(d: Disposable) {
                disposable.add(d)
            }

            override fun onNext(response: ProgramsResponse) {
                Log.e(TAG, "$TAG  Response : $response")
                searchView.showShowsProgressBar(false)
                searchView.setOnGetAllShowsResponse(response)
            }

            override fun onError(e: Throwable) {
                Log.e(TAG, "Error ${e.message} || ${e.cause}")
                searchView.showRXFailure()
            }

            override fun onComplete() {

            }
        })
    }

    /**
     * Uses the same flow as getAllArtist, but with the songs endpoint and the songs indicator.
     */
    override fun getAllSongs(){
        searchView.showSongsProgressBar(true)

        val preparedObservable: Observable<AllSongsResponse> =
            networkApiService.getPreparedObservable(
                networkApiService.getApi().getAllSongsData(),
                null,
                false,
                false) as Observable<AllSongsResponse>

        preparedObservable.subscribe(object : Observer<AllSongsResponse> {
            override fun onSubscribe(d: Disposable) {
                disposable.add(d)
            }

            override fun onNext(response: AllSongsResponse) {
                Log.e(TAG, "$TAG  Response : $response")
                searchView.showSongsProgressBar(false)
                searchView.setOnGetAllSongsResponse(response)
            }

            override fun onError(e: Throwable) {
                Log.e(TAG, "Error ${e.message} || ${e.cause}")
                searchView.showRXFailure()
            }

            override fun onComplete() {

            }
        })
    }


    /**
     * Sends searchText to the api unchanged; an empty string is sent as it is. This path uses the
     * general showProgress rather than a per-section indicator.
     */
    override fun search(searchText: String){
        searchView.showProgress(true)

        val preparedObservable: Observable<SearchResponse> =
            networkApiService.getPreparedObservable(
                networkApiService.getApi().search(searchText),
                null,
                false,
                false) as Observable<SearchResponse>

        preparedObservable.subscribe(object : Observer<SearchResponse> {
            override fun onSubscribe(d: Disposable) {
                disposable.add(d)
            }

            override fun onNext(response: SearchResponse) {
                Log.e(TAG, "$TAG  Response : $response")
                searchView.showProgress(false)
                searchView.setOnSearchResponse(response)
            }

            override fun onError(e: Throwable) {
                Log.e(TAG, "Error ${e.message} || ${e.cause}")
                searchView.showRXFailure()
            }

            override fun onComplete() {

            }
        })
    }
    /**
     * Safe to call before any request or twice; clearing leaves the presenter usable for new requests.
     */
    override fun dispose() {
        // clear cancels every held subscription and empties the container. Calling dispose on the
        // container instead would make it dispose every later add at once.
        disposable.clear()
    }

}
