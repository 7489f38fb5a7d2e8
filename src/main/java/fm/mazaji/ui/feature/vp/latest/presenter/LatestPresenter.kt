/*
 * Presenter contract to attach a view, load the latest songs, and dispose the request.
 */
package fm.mazaji.ui.feature.vp.latest.presenter

interface LatestPresenter {
    fun setView(latestview: Latestview)
    fun getLatestSongsData()
    fun dispose()
}
