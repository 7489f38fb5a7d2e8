/*
 * Fetches the latest songs through NetworkApiService and pushes the result to a Latestview.
 * setView must be called before getLatestSongsData, because latestview is lateinit and is used at
 * once to show progress. The subscription's Disposable is stored in onSubscribe so that dispose
 * can cancel it. On success the progress is hidden and the response is delivered; on error the
 * view only gets showRXFailure.
 */
package fm.mazaji.ui.feature.vp.latest.presenter

import android.content.Context
import android.util.Log

import fm.mazaji.model.entity.latest.LatestResponse
import fm.mazaji.model.network.NetworkApiService

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class LatestPresenterImp(var networkApiService: NetworkApiService,
                         var context: Context) : LatestPresenter {
    private val TAG = "LatestPresenter"
    lateinit var latestview: Latestview
    /**
     * Only the latest request's subscription is kept: a second call to getLatestSongsData replaces
     * it, so dispose cancels only that one, and it does nothing if no request was made.
     */
    private var disposable: Disposable? = null

    override fun setView(latestview: Latestview) {
        this.latestview = latestview
    }

    override fun getLatestSongsData() {
        latestview.showProgress(true)
        (networkApiService.getPreparedObservable(networkApiService.api.getLatestData(), null, false, false) as Observable<LatestResponse>).subscribe(object : Observer<LatestResponse> {
            override fun onComplete() {

            }

            override fun onSubscribe(d: Disposable) {
                disposable = d
            }

            override fun onNext(latestResponse: LatestResponse) {
                Log.e(TAG, "$TAG  Response : $latestResponse")
                latestview.showProgress(false)
                latestview.setOnGetLatestSongsData(latestResponse)
            }

            override fun onError(e: Throwable) {
                Log.e(TAG, "Error " + e.message + " || " + e.cause)
                latestview.showRXFailure()
            }
        })
    }

    override fun dispose() {
        disposable?.dispose()
    }
}
