/*
 * Callback through which the presenter delivers the fetched ProgramsResponse to the screen.
 */
package fm.mazaji.ui.feature.vp.Programs.presenter

import fm.mazaji.model.entity.programs.ProgramsResponse
import fm.mazaji.ui.feature.vp.base.BaseInteractor

interface ProgramsView : BaseInteractor {
    fun setOnGetProgramsDataResponse(programsResponse: ProgramsResponse)
}
