package fm.mazaji.ui.feature.vp.base

/**
 * Callbacks every screen's view offers its presenter.
 */
interface BaseInteractor {
    fun showProgress(show: Boolean)
    /**
     * Called when a request fails; BaseFragment's version also hides the progress indicator.
     */
    fun showRXFailure()
}
