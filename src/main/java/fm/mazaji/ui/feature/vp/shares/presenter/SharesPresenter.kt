/*
 * Contract for a shares presenter: attach a view, request the data, then cancel it.
 */
package fm.mazaji.ui.feature.vp.shares.presenter

interface SharesPresenter {

    fun setView(sharesView: SharesView)

    fun getSharesData()

    fun dispose()
}
