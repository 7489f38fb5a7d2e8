/*
 * Contract the fragment drives: call setView, then getProgramsData, and call dispose once the view
 * is gone.
 */
package fm.mazaji.ui.feature.vp.Programs.presenter

interface ProgramsPresenter {
    fun setView(programsView: ProgramsView)
    fun getProgramsData()
    fun dispose()
}
