/*
 * Shows the top 20 list as a grid. Once the view exists, it builds a Top20PresenterImp, attaches
 * itself as that presenter's view and asks for data only when a connection is reported. The
 * presenter answers through setOnGetTop20DataResponse, which builds the RecyclerView from a
 * non-empty list. Tapping an item opens the player at that item's index, and the presenter is
 * disposed together with the view.
 */
package fm.mazaji.ui.feature.vp.top20

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import fm.mazaji.R
import fm.mazaji.model.entity.MediaItemData
import fm.mazaji.model.entity.top20.Top20Response
import fm.mazaji.ui.feature.vp.base.BaseFragment
import fm.mazaji.ui.feature.vp.player.ui.PlayerFragment
import fm.mazaji.ui.feature.vp.top20.presenter.Top20Presenter
import fm.mazaji.ui.feature.vp.top20.presenter.Top20PresenterImp
import fm.mazaji.ui.feature.vp.top20.presenter.Top20View

class Top20Fragment : BaseFragment(), Top20View {

    private lateinit var top20Presenter: Top20Presenter

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_top20, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The presenter must exist and hold this view before the request, since the response calls
        // back into it.
        setUpPresenter()
        getTop20Data()
    }

    private fun setUpPresenter() {
        top20Presenter = Top20PresenterImp(networkApiService, activity!!)
        top20Presenter.setView(this)
    }

    private fun getTop20Data() {
        // With no connection no request is made, so the list stays empty.
        if (connectionDetector.isConnectingToInternet)
            top20Presenter.getTop20Data()
    }

    private fun setupList(top20: List<MediaItemData>) {
        context?.let {
            // The span count comes from an integer resource, so it can differ per screen
            // configuration.
            requireView().findViewById<RecyclerView>(R.id.top20FragmentRV).layoutManager =
                GridLayoutManager(
                    it,
                    resources.getInteger(R.integer.top20SpanCount)
                )

            requireView().findViewById<RecyclerView>(R.id.top20FragmentRV).adapter =
                Top20FragmentAdapter(requireActivity(), top20) {
                    PlayerFragment.showPlayer(
                        requireActivity().supportFragmentManager,
                        top20,
                        top20.indexOf(it),
                        top20
                    )
                }
        }
    }

    override fun setOnGetTop20DataResponse(top20Response: Top20Response) {
        // A null or an empty data list leaves the screen untouched, and the == true check covers
        // both cases.
        if (top20Response.data?.isNotEmpty() == true)
            setupList(top20Response.data!!)

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancels the request when the view goes so the response never touches a destroyed
        // view; while the app is only in the background the request completes.
        top20Presenter.dispose()
    }
}
