/*
 * Fetches home data through the network service and reports progress, the response or a failure to
 * the attached view. setView must run before getHomeData, because homeView is lateinit and
 * getHomeData uses it first. The subscription handle saved in onSubscribe is what dispose cancels.
 */
package fm.mazaji.ui.feature.vp.home.presenter

import android.content.Context
import android.util.Log

import fm.mazaji.model.entity.home.HomeResponse
import fm.mazaji.model.network.NetworkApiService

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class HomePresenterImp(var networkApiService: NetworkApiService, var context: Context) :
    HomePresenter {
    lateinit var homeView: HomeView
    /**
     * Only the latest subscription is kept, so a second getHomeData call replaces the earlier
     * handle.
     */
    private var disposable: Disposable? = null
    private val TAG = "HomePresenterImp"
    override fun setView(homeView: HomeView) {
        this.homeView = homeView
    }

    override fun getHomeData() {
        homeView.showProgress(true)
        val preparedObservable: Observable<HomeResponse> =
            networkApiService.getPreparedObservable(
                networkApiService.api.getHomeData(), null,
                false, false
            ) as Observable<HomeResponse>
        preparedObservable.subscribe(object : Observer<HomeResponse>{
            override fun onSubscribe(d: Disposable) {
                disposable = d
            }
            override fun onNext(response: HomeResponse) {
                Log.e(TAG, "$TAG  Response : $response")
                homeView.showProgress(false)
                homeView.setOnGetHomeDataResponse(response)
            }
            override fun onError(e: Throwable) {
                Log.e(TAG, "Error ${e.message} || ${e.cause}")
                homeView.showRXFailure()
            }
            override fun onComplete() {
            }
        })
    }

    override fun dispose() {
       // Does nothing before the first subscription, since the handle is still null then.
       disposable?.dispose()
    }
}
