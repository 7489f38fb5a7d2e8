/*
 * Receives the loaded SharesResponse, while the progress and failure callbacks come from
 * BaseInteractor.
 */
package fm.mazaji.ui.feature.vp.shares.presenter

import fm.mazaji.model.entity.shares.SharesResponse
import fm.mazaji.ui.feature.vp.base.BaseInteractor

interface SharesView : BaseInteractor {
    fun setOnGetSharesDataResponse(sharesResponse: SharesResponse)
}
