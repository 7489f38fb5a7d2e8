/*
 * Presenter contract: call setView first, then getTop20Data, then dispose.
 */
package fm.mazaji.ui.feature.vp.top20.presenter

/**
 * @see Top20PresenterImp
 */
interface Top20Presenter {
    fun setView(top20View: Top20View)
    fun getTop20Data()
    fun dispose()

}
