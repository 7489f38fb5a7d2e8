/*
 * Fetches top-20 data through NetworkApiService and passes the result to a Top20View. setView must
 * run before getTop20Data, because the view is lateinit and getTop20Data touches it first. The
 * request's Disposable is kept so that dispose can cancel it when the view goes away.
 */
package fm.mazaji.ui.feature.vp.top20.presenter

import android.content.Context
import android.util.Log

import fm.mazaji.model.entity.top20.Top20Response
import fm.mazaji.model.network.NetworkApiService

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class Top20PresenterImp(var networkApiService: NetworkApiService, var context: Context) : Top20Presenter {

    private val TAG = "Top20Presenter"
    /**
     * Set in onSubscribe. A second getTop20Data call overwrites it, so only the latest request can
     * be disposed.
     */
    private var disposable: Disposable? = null
    lateinit var top20View: Top20View

    override fun setView(top20View: Top20View) {
        this.top20View = top20View
    }

    override fun getTop20Data() {
        // Throws UninitializedPropertyAccessException if setView has not been called yet.
        top20View.showProgress(true)
        (networkApiService
            .getPreparedObservable(networkApiService.api.getTop20Data(), null, false, false) as Observable<Top20Response>)
            .subscribe(object : Observer<Top20Response> {
                override fun onSubscribe(d: Disposable) {
                    disposable = d
                }

                override fun onNext(response: Top20Response) {
                    Log.e(TAG, "$TAG  Response : $response")
                    top20View.showProgress(false)
                    top20View.setOnGetTop20DataResponse(response)
                }

                override fun onError(e: Throwable) {
                    Log.e(TAG, "Error " + e.message + " || " + e.cause)
                    top20View.showRXFailure()
                }

                override fun onComplete() {}
            })

    }

    /**
     * Does nothing when no request has subscribed yet.
     */
    override fun dispose() {
        disposable?.dispose()
    }
}
