/*
 * Receives home data; progress and failure callbacks come from BaseInteractor.
 */
package fm.mazaji.ui.feature.vp.home.presenter

import fm.mazaji.model.entity.home.HomeResponse
import fm.mazaji.ui.feature.vp.base.BaseInteractor

interface HomeView : BaseInteractor {
    fun setOnGetHomeDataResponse(homeResponse: HomeResponse)
}
