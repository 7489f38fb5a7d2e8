/*
 * Defines the callbacks the presenter uses to deliver results and switch per-section progress
 * indicators. It extends BaseInteractor, which supplies the showProgress and showRXFailure calls
 * used by the search and error paths.
 */
package fm.mazaji.ui.feature.vp.search.presenter

import fm.mazaji.model.entity.artists.AllArtistsResponse
import fm.mazaji.model.entity.programs.ProgramsResponse
import fm.mazaji.model.entity.search.SearchResponse
import fm.mazaji.model.entity.songs.AllSongsResponse
import fm.mazaji.ui.feature.vp.base.BaseInteractor

interface SearchView: BaseInteractor {
    fun setOnGetAllArtistsResponse(allArtistsResponse: AllArtistsResponse)
    fun setOnGetAllShowsResponse(programsResponse: ProgramsResponse)
    fun setOnGetAllSongsResponse(allSongsResponse: AllSongsResponse)
    fun setOnSearchResponse(searchResponse: SearchResponse)

    /**
     * The presenter calls each of these with true when its request starts and with false when a
     * response arrives.
     */
    fun showArtistsProgressBar(visible: Boolean)
    fun showShowsProgressBar(visible: Boolean)
    fun showSongsProgressBar(visible: Boolean)
}
