/*
 * Loads shares data for a SharesView over RxJava, and setView must run first because getSharesData
 * reads the lateinit view and would throw otherwise. getSharesData shows progress and subscribes
 * to the request prepared by NetworkApiService. It keeps the Disposable handed over in onSubscribe
 * and passes either the response or the failure back to the view. dispose cancels that stored
 * subscription.
 */
package fm.mazaji.ui.feature.vp.shares.presenter

import android.content.Context
import android.util.Log

import fm.mazaji.model.entity.shares.SharesResponse
import fm.mazaji.model.network.NetworkApiService

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class SharePresenterImp(

    var networkApiService: NetworkApiService,
    var context: Context

) : SharesPresenter {

    /**
     * Holds only the latest subscription, so a second getSharesData call overwrites it and dispose
     * cancels just that one.
     */
    private var disposable: Disposable? = null
    lateinit var sharesView: SharesView
    override fun setView(sharesView: SharesView) {
        this.sharesView = sharesView
    }

    private val TAG = "SharesPresenter"

    override fun getSharesData() {
        sharesView.showProgress(true)

        val preparedObservable = networkApiService.getPreparedObservable(
            networkApiService.api.getSharesData(), null, false, false
        ) as Observable<SharesResponse>
        preparedObservable.subscribe(object : Observer<SharesResponse> {
            override fun onSubscribe(d: Disposable) {
                disposable = d
            }

            override fun onNext(response: SharesResponse) {

                Log.e(TAG, "$TAG  Response : $response")
                sharesView.showProgress(false)
                sharesView.setOnGetSharesDataResponse(response)
            }

            override fun onError(e: Throwable) {

                Log.e(TAG, "Error ${e.message} || ${e.cause}")

                sharesView.showRXFailure()
            }

            override fun onComplete() {}
        })
    }

    override fun dispose() {
        disposable?.dispose()
    }
}
