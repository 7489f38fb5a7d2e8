/*
 * View callback for the parsed top-20 response, added to BaseInteractor's progress and failure
 * hooks.
 */
package fm.mazaji.ui.feature.vp.top20.presenter

import fm.mazaji.model.entity.top20.Top20Response
import fm.mazaji.ui.feature.vp.base.BaseInteractor

interface Top20View : BaseInteractor {
    fun setOnGetTop20DataResponse(top20Response: Top20Response)
}
