/*
 * View contract that extends BaseInteractor with a callback receiving the loaded LatestResponse.
 */
package fm.mazaji.ui.feature.vp.latest.presenter

import fm.mazaji.model.entity.latest.LatestResponse
import fm.mazaji.ui.feature.vp.base.BaseInteractor

interface Latestview : BaseInteractor {
    fun setOnGetLatestSongsData(latestResponse: LatestResponse)
}
