/*
 * Search screen presenter contract: attach a view, load catalogs, search, and cancel requests.
 */
package fm.mazaji.ui.feature.vp.search.presenter

interface SearchPresenter {
    fun search(searchText : String)

    fun getAllArtist()

    fun getAllShows()

    fun getAllSongs()


    fun setView(searchView: SearchView)
    fun dispose()
}
