/*
 * Supplies the player screen with a list of media items through liveData. When the constructor
 * gets a non-empty list, that list is posted at once. Otherwise the items are fetched from the
 * network one time in init. The request runs on the io scheduler, and its result arrives on the
 * main thread. Its subscription is held in disposable and dropped in onCleared. Factory lets a
 * ViewModelProvider build the view model with the caller's list as a constructor argument.
 */
package fm.mazaji.ui.feature.vp.player.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import fm.mazaji.model.entity.MediaItemData
import fm.mazaji.model.network.NetworkApiService

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import timber.log.Timber

class PlayerFragmentViewModel(top20Items: List<MediaItemData>?) : ViewModel() {

    private val service = NetworkApiService()
    private val disposable = CompositeDisposable()

    val liveData = MutableLiveData<List<MediaItemData>>()

    init {
        // Use the given items if any, otherwise load the top 20 from the server
        if (!top20Items.isNullOrEmpty()) {
            liveData.postValue(top20Items)
        } else {
            // fromObservable succeeds only if the source emits exactly one item. An empty source,
            // or one that emits several items, goes to the error branch.
            disposable.add(
                    Single.fromObservable(service.getApi().getTop20Data())
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(
                                    { top20Response ->
                                        if (!top20Response.data.isNullOrEmpty()) {
                                            liveData.postValue(top20Response.data)
                                        }
                                    },
                                    { e ->
                                        Timber.e("Error loading top 20: $e")
                                        // An empty list ends the loading state, as an empty answer would.
                                        liveData.postValue(emptyList())
                                    }
                            )
            )
        }
    }

    override fun onCleared() {
        super.onCleared()

        // This disposes the pending request, so its callbacks cannot post into liveData once the
        // view model is cleared.
        disposable.clear()
    }


    class Factory(private val top20Items: List<MediaItemData>?) : ViewModelProvider.NewInstanceFactory() {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel?> create(modelClass: Class<T>): T {
            // The cast is unchecked because create returns a PlayerFragmentViewModel that holds
            // this factory's list, whatever modelClass asks for.
            return PlayerFragmentViewModel(top20Items) as T
        }
    }
}
