package fm.mazaji.ui.feature.vp.latest

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import fm.mazaji.R
import fm.mazaji.model.entity.MediaItemData
import fm.mazaji.model.entity.latest.LatestResponse
import fm.mazaji.ui.feature.vp.base.BaseFragment
import fm.mazaji.ui.feature.vp.latest.presenter.LatestPresenter
import fm.mazaji.ui.feature.vp.latest.presenter.LatestPresenterImp
import fm.mazaji.ui.feature.vp.latest.presenter.Latestview

class LatestFragment :BaseFragment(), Latestview{
    private lateinit var latestPresenter: LatestPresenter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return  inflater.inflate(R.layout.fragment_latest, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpPresenter()
        getLatestData()
    }

    /**
     * Needs an attached activity, because activity!! throws otherwise.
     */
    private fun setUpPresenter() {
        latestPresenter =
            LatestPresenterImp(networkApiService, activity!!)
        latestPresenter.setView(this)
    }

    /**
     * When offline nothing is requested and the list stays empty, with no message shown.
     */
    private fun getLatestData() {
        if (connectionDetector.isConnectingToInternet)
            latestPresenter.getLatestSongsData()
    }

    /**
     * Returns quietly if the fragment is detached; callers must pass a non-null list or mediaItems!!
     * throws.
     */
    private fun setupList(mediaItems: List<MediaItemData>?) {
        val context = context ?: return
        // Span count comes from resources, so it can differ by screen configuration.
        requireView().findViewById<RecyclerView>(R.id.latestFragmentRV).layoutManager =
            GridLayoutManager(context, resources.getInteger(R.integer.top20SpanCount))
        requireView().findViewById<RecyclerView>(R.id.latestFragmentRV).adapter =
            LatestFragmentAdapter(
                requireActivity(),
                mediaItems!!
            )
    }

    override fun setOnGetLatestSongsData(latestResponse: LatestResponse) {
        // A null or empty list leaves any previous adapter in place.
        if (latestResponse.data != null && latestResponse.data!!.isNotEmpty()) {
            setupList(latestResponse.data)
        }
    }

    /**
     * Disposing with the view drops a pending response, and the request is sent again only when
     * the view is recreated; while the app is only in the background the request completes.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        latestPresenter.dispose()
    }
}
