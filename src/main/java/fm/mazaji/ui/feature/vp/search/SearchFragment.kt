/*
 * Shows a search screen with three horizontal rows for artists, songs and shows, filled first with
 * full catalogs and then with query results. When the view is created the fragment builds a
 * presenter and loads the catalogs as a chain: the artists callback requests songs and the songs
 * callback requests shows, each step only when a connection is reported. The loaded catalogs are
 * cached in fields so that clearing the search text brings them back. A query is sent from the
 * search button or the keyboard's search action. The presenter answers through the SearchView
 * callbacks, which toggle each row, its progress bar and its no-results label.
 */
package fm.mazaji.ui.feature.vp.search

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.recyclerview.widget.GridLayoutManager
import fm.mazaji.R
import fm.mazaji.model.entity.MediaItemData
import fm.mazaji.model.entity.artists.AllArtistsResponse
import fm.mazaji.model.entity.artists.ArtistItem
import fm.mazaji.model.entity.programs.ProgramItem
import fm.mazaji.model.entity.programs.ProgramsResponse
import fm.mazaji.model.entity.search.SearchResponse
import fm.mazaji.model.entity.songs.AllSongsResponse
import fm.mazaji.ui.feature.vp.base.BaseFragment
import fm.mazaji.ui.feature.vp.search.presenter.SearchPresenter
import fm.mazaji.ui.feature.vp.search.presenter.SearchPresenterImp
import fm.mazaji.ui.feature.vp.search.presenter.SearchView
import kotlinx.android.synthetic.main.fragment_search.*

class SearchFragment : BaseFragment(), SearchView {
    private lateinit var searchPresenter: SearchPresenter
    // Full catalogs from the initial load, kept to restore the rows when the search text is
    // cleared. They start empty and are replaced only by a non-empty catalog response, never by
    // search results.
    private var loadedSongsList: List<MediaItemData> = arrayListOf()
    private var loadedArtistsList: List<ArtistItem> = arrayListOf()
    private var loadedShowsList: List<ProgramItem> = arrayListOf()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_search, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Order matters: the presenter is lateinit and must exist before getArtistList uses it,
        // which starts the artists, songs and shows load chain.
        setUpPresenter()
        getArtistList()
        setUpUI()
    }

    private fun setUpPresenter() {
        // activity!! throws if the fragment is not attached. setView routes the presenter's
        // callbacks back to this fragment.
        searchPresenter = SearchPresenterImp(networkApiService, activity!!)
        searchPresenter.setView(this)
    }

    private fun getArtistList() {
        // When offline nothing is requested. Because the songs and shows loads are triggered from
        // the previous callback, the whole chain is skipped too.
        if (connectionDetector.isConnectingToInternet) {
            searchPresenter.getAllArtist()
        }
    }

    private fun getSongsList() {
        if (connectionDetector.isConnectingToInternet) {
            searchPresenter.getAllSongs()
        }
    }

    private fun getShowsList() {
        if (connectionDetector.isConnectingToInternet) {
            searchPresenter.getAllShows()
        }
    }

    private fun setUpUI() {
        searchBarBtn.setOnClickListener {
            search()
        }
        searchArtistsNextBtn.setOnClickListener {

        }
        searchArtistsPrevBtn.setOnClickListener {

        }
        searchSongsNextBtn.setOnClickListener {

        }
        searchSongsPrevBtn.setOnClickListener {

        }
        searchBarET.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Empty text restores the default titles and the cached catalogs, but only for
                // rows whose cache has data. Rows with empty caches keep whatever visibility they
                // had.
                if (s?.length == 0) {
                    Log.e("SearchFragment", "Search Text Length : Zero")
                    if (loadedArtistsList.isNotEmpty()) {
                        searchArtistsCellLay.visibility = View.VISIBLE
                        searchArtistsTitleText.text = getString(R.string.artists)
                        setUpArtistsList(loadedArtistsList)
                    }
                    if (loadedSongsList.isNotEmpty()) {
                        searchSongsCellLay.visibility = View.VISIBLE
                        searchSongsTitleText.text = getString(R.string.songs)
                        setUpSongsList(loadedSongsList)
                    }
                    if (loadedShowsList.isNotEmpty()) {
                        searchShowsCellLay.visibility = View.VISIBLE
                        searchShowsTitleText.text = getString(R.string.programs)
                        setUpShowsList(loadedShowsList)
                    }
                } else if (s?.length!! > 0) {
                    Log.e("SearchFragment", "Search Text Length : ${s.length}")
                    setUpShowsList(arrayListOf())
                    setUpArtistsList(arrayListOf())
                    setUpSongsList(arrayListOf())
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        // Returning true consumes the keyboard's search action, and other actions fall through to
        // default handling.
        searchBarET.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search()
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }
    }

    private fun search() {
        // With no connection or blank input nothing happens, so the rows stay as the text watcher
        // left them.
        if (connectionDetector.isConnectingToInternet &&
            !searchBarET.text.isNullOrEmpty()
        ) {
            searchPresenter.search(searchBarET.text.toString())
        }
    }

    private fun setUpShowsList(shows: List<ProgramItem>) {
        // Each call hides the no-results label and rebuilds both the layout manager and the
        // adapter. A span count of 1 with horizontal orientation gives a single scrolling row. If
        // the fragment has no context, only the label change happens.
        searchShowsNoResults.visibility = View.GONE
        context?.let {
            searchShowsRV.layoutManager = GridLayoutManager(it, 1, GridLayoutManager.HORIZONTAL, false)
            searchShowsRV.adapter = SearchShowsAdapter(it, shows)
        }
    }

    private fun setUpArtistsList(artistsList: List<ArtistItem>) {
        searchArtistsNoResults.visibility = View.GONE
        context?.let {
            searchArtistsRV.layoutManager = GridLayoutManager(it, 1, GridLayoutManager.HORIZONTAL, false)
            searchArtistsRV.adapter = SearchArtistsAdapter(it, artistsList)
        }
    }

    private fun setUpSongsList(songsList: List<MediaItemData>) {
        searchSongsNoResults.visibility = View.GONE
        context?.let {
            searchSongsRV.layoutManager = GridLayoutManager(it, 1, GridLayoutManager.HORIZONTAL, false)
            // Unlike the other two adapters, this one gets the activity rather than the context.
            searchSongsRV.adapter = SearchSongsAdapter(requireActivity(), songsList)
        }
    }

    override fun setOnGetAllSongsResponse(allSongsResponse: AllSongsResponse) {
        if (!allSongsResponse.data.isNullOrEmpty()) {
            searchSongsCellLay.visibility = View.VISIBLE
            loadedSongsList = allSongsResponse.data!!
            setUpSongsList(allSongsResponse.data!!)
        } else {
            searchSongsCellLay.visibility = View.GONE
        }
        // Chains the next load: shows are requested after the songs response whether or not songs
        // came back.
        getShowsList()
    }

    override fun setOnGetAllArtistsResponse(allArtistsResponse: AllArtistsResponse) {
        if (!allArtistsResponse.data.isNullOrEmpty()) {
            searchArtistsCellLay.visibility = View.VISIBLE
            loadedArtistsList = allArtistsResponse.data!!
            setUpArtistsList(allArtistsResponse.data!!)
        } else {
            searchArtistsCellLay.visibility = View.GONE
        }
        // Chains the next load: songs are requested after the artists response whether or not
        // artists came back.
        getSongsList()
    }

    override fun setOnGetAllShowsResponse(programsResponse: ProgramsResponse) {
        if (!programsResponse.data.isNullOrEmpty()) {
            searchShowsCellLay.visibility = View.VISIBLE
            loadedShowsList = programsResponse.data!!
            setUpShowsList(programsResponse.data!!)
        } else {
            searchShowsCellLay.visibility = View.GONE
        }
    }

    override fun setOnSearchResponse(searchResponse: SearchResponse) {
        // Titles switch to result wording, and the text watcher puts the catalog titles back when
        // the field is cleared.
        searchSongsTitleText.text = getString(R.string.result_songs)
        searchArtistsTitleText.text = getString(R.string.results_artists)
        searchShowsTitleText.text = getString(R.string.results_shows)
        if (!searchResponse.songs.isNullOrEmpty()) {
            searchSongsCellLay.visibility = View.VISIBLE
            setUpSongsList(searchResponse.songs!!)
        } else {
            searchSongsCellLay.visibility = View.GONE
            // The empty setUpSongsList call hides the no-results label, so it must come before the
            // line that shows it. For example, a response with null songs ends with the songs row
            // gone and its label set visible.
            setUpSongsList(arrayListOf())
            searchSongsNoResults.visibility = View.VISIBLE
        }
        if (!searchResponse.artists.isNullOrEmpty()) {
            searchArtistsCellLay.visibility = View.VISIBLE
            setUpArtistsList(searchResponse.artists!!)
        } else {
            searchArtistsCellLay.visibility = View.GONE
            // Same order as for songs: clearing the list hides the label, so making it visible
            // must come after.
            setUpArtistsList(arrayListOf())
            searchArtistsNoResults.visibility = View.VISIBLE
        }
        if (!searchResponse.shows.isNullOrEmpty()) {
            searchShowsCellLay.visibility = View.VISIBLE
            setUpShowsList(searchResponse.shows!!)
        } else {
            searchShowsCellLay.visibility = View.GONE
            // Same order as for songs: clearing the list hides the label, so making it visible
            // must come after.
            setUpShowsList(arrayListOf())
            searchShowsNoResults.visibility = View.VISIBLE
        }
    }

    override fun showSongsProgressBar(visible: Boolean) {
        // Toggles between VISIBLE and GONE, so a hidden bar takes no layout space.
        if (visible) {
            searchSongsProgress.visibility = View.VISIBLE
        } else {
            searchSongsProgress.visibility = View.GONE
        }
    }

    override fun showShowsProgressBar(visible: Boolean) {
        if (visible) {
            searchShowsProgress.visibility = View.VISIBLE
        } else {
            searchShowsProgress.visibility = View.GONE
        }
    }

    override fun showArtistsProgressBar(visible: Boolean) {
        if (visible) {
            searchArtistsProgress.visibility = View.VISIBLE
        } else {
            searchArtistsProgress.visibility = View.GONE
        }
    }

    // The presenter is disposed with the view, so its requests still complete while the app is in
    // the background. A new one is created only when onViewCreated runs again.
    override fun onDestroyView() {
        super.onDestroyView()
        searchPresenter.dispose()
    }
}
