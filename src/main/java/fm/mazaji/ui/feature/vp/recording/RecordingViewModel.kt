/*
 * Uploads a recording file for a topic as a multipart request and reports the result through
 * uploadingStateLiveData: true on success, false on error. Each call to uploadRecordingToServer
 * starts its own request. That request is tracked in compositeDisposable and disposed in
 * onCleared.
 */
package fm.mazaji.ui.feature.vp.recording

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import fm.mazaji.model.network.NetworkApiService

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import timber.log.Timber

class RecordingViewModel : ViewModel() {

    private val networkApiService = NetworkApiService()
    private val compositeDisposable = CompositeDisposable()

    val uploadingStateLiveData = MutableLiveData<Boolean>()

    fun uploadRecordingToServer(topicId: Int, recordingFileName: String) {
        val file = File(recordingFileName)

        val requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file)

        // MultipartBody.Part is used to send also the actual file name
        val body: MultipartBody.Part = MultipartBody.Part.createFormData("file", file.name, requestFile)

        // The topic id is sent as its own text part, so topic 7 goes as the string "7".
        val requestTopicId = RequestBody.create(MediaType.parse("multipart/form-data"), topicId.toString())

        // The local file is deleted both on success and on error. After any attempt, that path no
        // longer holds the recording.
        compositeDisposable.add(
            networkApiService.getApi()
                .uploadRecord(requestTopicId, body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { uploadingStateLiveData.postValue(true); file.delete() },
                    { e -> Timber.w("Error uploading record file: $e"); uploadingStateLiveData.postValue(false); file.delete() }
                )
        )
    }

    override fun onCleared() {
        super.onCleared()

        compositeDisposable.clear()
    }
}
