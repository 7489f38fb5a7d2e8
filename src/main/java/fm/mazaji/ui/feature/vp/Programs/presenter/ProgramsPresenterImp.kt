/*
 * Fetches the program list through NetworkApiService and reports to a ProgramsView. Progress is
 * shown when a fetch starts and hidden on success before the response is handed over. Errors are
 * logged and reported through showRXFailure. The subscription's Disposable is kept so dispose can
 * cancel it. setView must precede getProgramsData, or the lateinit view throws.
 */
package fm.mazaji.ui.feature.vp.Programs.presenter

import android.content.Context
import android.util.Log
import fm.mazaji.model.entity.programs.ProgramsResponse
import fm.mazaji.model.network.NetworkApiService
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class ProgramsPresenterImp(var networkApiService: NetworkApiService, var context: Context) : ProgramsPresenter {


    lateinit var programsView: ProgramsView
    private val TAG = "ProgramsPresenter"
    private var disposable: Disposable? = null


    override fun setView(programsView: ProgramsView) {
        this.programsView = programsView
    }

    override fun getProgramsData() {
        programsView.showProgress(true)
        // getPreparedObservable's result is cast to Observable<ProgramsResponse>, and the cast
        // throws if it is another type.
        val observable = networkApiService.getPreparedObservable(networkApiService.api.getProgramsData(), null, false, false) as Observable<ProgramsResponse>
        observable.subscribe(object : Observer<ProgramsResponse> {

            override fun onError(e: Throwable) {
                Log.e(TAG, "Error ${e.message} || ${e.cause}")
                programsView.showRXFailure()
            }

            override fun onSubscribe(d: Disposable) {
                // Only the latest subscription is kept. A second fetch replaces the earlier
                // Disposable, so dispose then cancels only the newer one.
                disposable = d
            }

            override fun onNext(response: ProgramsResponse) {
                Log.e(TAG, "$TAG  Response : $response")
                programsView.showProgress(false)
                programsView.setOnGetProgramsDataResponse(response)
            }

            override fun onComplete() {

            }

        })
    }

    override fun dispose() {
        // Does nothing when no fetch has subscribed yet.
        disposable?.dispose()
    }
}
