/*
 * Shows the radio programs as a grid fetched over the network. onViewCreated builds a presenter
 * with this fragment as its view, then asks it for data. The presenter answers through
 * setOnGetProgramsDataResponse, which fills the RecyclerView with a ProgramsFragmentAdapter.
 * onDestroyView disposes the presenter's pending request.
 */
package fm.mazaji.ui.feature.vp.Programs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import fm.mazaji.R
import fm.mazaji.model.entity.programs.ProgramItem
import fm.mazaji.model.entity.programs.ProgramsResponse
import fm.mazaji.ui.feature.vp.Programs.presenter.ProgramsPresenter
import fm.mazaji.ui.feature.vp.Programs.presenter.ProgramsPresenterImp
import fm.mazaji.ui.feature.vp.Programs.presenter.ProgramsView
import fm.mazaji.ui.feature.vp.base.BaseFragment

class ProgramsFragment : BaseFragment(), ProgramsView {

    private lateinit var programsPresenter: ProgramsPresenter

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_programs, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Setting up the presenter must come first. Its field is lateinit, and the presenter calls
        // showProgress on the view as soon as a fetch starts.
        setUpPresenter()
        getProgramsData()
    }

    private fun setUpPresenter() {
        programsPresenter = ProgramsPresenterImp(networkApiService, activity!!)
        programsPresenter.setView(this)
    }


    private fun getProgramsData() {
        // When offline, nothing is requested, so the grid stays empty and no progress is shown.
        if (connectionDetector.isConnectingToInternet) {
            programsPresenter.getProgramsData()
        }
    }

    private fun setupList(data: List<ProgramItem>) {
        // Without an attached context, the list setup is skipped, which also keeps the activity!!
        // below from being reached then.
        if (context != null) {
            // The column count comes from an integer resource, so it can change with resource
            // qualifiers.
            view!!.findViewById<RecyclerView>(R.id.programsFragmentRV).layoutManager = GridLayoutManager(
                    activity,
                    resources.getInteger(R.integer.programsSpanCount))
            view!!.findViewById<RecyclerView>(R.id.programsFragmentRV).adapter = ProgramsFragmentAdapter(activity!!, data)
        }
    }

    override fun setOnGetProgramsDataResponse(programsResponse: ProgramsResponse) {
        val data = programsResponse.data
        // A null or empty list leaves the RecyclerView without an adapter.
        if (!data.isNullOrEmpty()) {
            setupList(data)
        }
    }

    /**
     * Disposing with the view drops a pending request, so a response arriving later never reaches
     * a destroyed view; while the app is only in the background the request completes.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        programsPresenter.dispose()
    }
}
