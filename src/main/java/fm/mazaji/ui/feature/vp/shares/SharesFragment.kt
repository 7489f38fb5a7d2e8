/*
 * Shows the shared topics of each program as a grid. When the view is created, it builds a
 * presenter from the network service and the activity, registers itself as that presenter's view,
 * and asks for data only when the connection detector reports internet. The presenter answers
 * through setOnGetSharesDataResponse. Data that is not empty is flattened into program title items
 * and topic items and handed to SharesFragmentAdapter, whose taps open RecordingFragment with the
 * chosen topic.
 */
package fm.mazaji.ui.feature.vp.shares

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import fm.mazaji.R
import fm.mazaji.model.entity.shares.DataItem
import fm.mazaji.model.entity.shares.SharesResponse
import fm.mazaji.model.entity.shares.TopicsItem
import fm.mazaji.ui.feature.vp.base.BaseFragment
import fm.mazaji.ui.feature.vp.recording.RecordingFragment
import fm.mazaji.ui.feature.vp.shares.presenter.SharePresenterImp
import fm.mazaji.ui.feature.vp.shares.presenter.SharesPresenter
import fm.mazaji.ui.feature.vp.shares.presenter.SharesView
import kotlinx.android.synthetic.main.fragment_shares.*

class SharesFragment : BaseFragment(), SharesView {

    // Assigned only in setUpPresenter, so reading it before onViewCreated runs throws
    // UninitializedPropertyAccessException.
    private lateinit var sharesPresenter: SharesPresenter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_shares, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpPresenter()
        // Must come after setUpPresenter, because getSharesData reads the lateinit presenter.
        getSharesData()
    }

    private fun setupList(sharesList: List<TopicsItem>?) {

        // Context is null once the fragment is detached, so a late response is dropped without
        // building the list.
        context?.let { context ->

            sharesFragmentRV.layoutManager =
                GridLayoutManager(context, resources.getInteger(R.integer.top20SpanCount))

            // The !! holds on the path shown, because getAllTopics always returns a list.
            sharesFragmentRV.adapter =
                SharesFragmentAdapter(context, sharesList!!) {
                    RecordingFragment.show(requireActivity().supportFragmentManager, it)
                }
        }
    }

    private fun setUpPresenter() {
        sharesPresenter =
            SharePresenterImp(networkApiService, activity!!)
        sharesPresenter.setView(this)
    }

    private fun getSharesData() {
        // When offline, no request is made and nothing here retries, so the grid stays empty.
        if (connectionDetector.isConnectingToInternet) {
            sharesPresenter.getSharesData()
        }
    }

    override fun setOnGetSharesDataResponse(sharesResponse: SharesResponse) {
        // Null or empty data leaves whatever list is already shown untouched.
        if (sharesResponse.data != null && sharesResponse.data.isNotEmpty()) {
            setupList(getAllTopics(sharesResponse.data))
        }
    }

    // Flattens the programs into one list: a title item (type 0) per program,
    // followed by its topics, which take the program's cover as their image.
    private fun getAllTopics(data: List<DataItem>?): List<TopicsItem> {

        val allTopics = mutableListOf<TopicsItem>()

        // Example: programs A with two topics and B with none give four items: title A, topic,
        // topic, title B.
        for (i in data?.indices!!) {
            allTopics.add(TopicsItem(name = data[i].name, image = data[i].cover, type = 0))

            if (data[i].topics != null && data[i].topics?.isNotEmpty()!!) {

                for (j in 0 until data[i].topics?.size!!) {

                    // apply changes the response's own TopicsItem in place, replacing its image
                    // with the program cover.
                    allTopics.add(data[i].topics?.get(j)!!.apply {
                        image = data[i].cover
                    })
                }
            }
        }
        return allTopics
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Paired with setUpPresenter in onViewCreated, so returning to the view builds a fresh
        // presenter, and a request still running while the app is in the background completes.
        sharesPresenter.dispose()
    }
}
