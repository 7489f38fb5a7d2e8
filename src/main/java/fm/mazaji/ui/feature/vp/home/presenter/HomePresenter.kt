/*
 * Contract for a presenter that loads home data into an attached view.
 */
package fm.mazaji.ui.feature.vp.home.presenter

interface HomePresenter{
    fun setView (homeView: HomeView)
    fun getHomeData ()
    fun dispose()
}
