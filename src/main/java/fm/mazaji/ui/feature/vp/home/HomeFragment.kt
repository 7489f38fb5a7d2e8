/*
 * Builds the home screen from one presenter response and drives the live-stream play button.
 * onViewCreated makes a presenter with this fragment as its view, wires the see-all buttons, play
 * button and pull-to-refresh, requests data and draws the play icon. The presenter answers through
 * setOnGetHomeDataResponse, which shows or hides each section by whether its data is empty and
 * hands the response's links to MainActivity. currentPlayerState holds one of two PlayerState
 * names and drives both the play/pause toggle and the icon. The presenter must exist before any
 * data request and is disposed in onDestroyView.
 */
package fm.mazaji.ui.feature.vp.home

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.preference.PreferenceManager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager

import com.bumptech.glide.request.RequestOptions
import com.glide.slider.library.Animations.DescriptionAnimation
import com.glide.slider.library.SliderLayout
import com.glide.slider.library.SliderTypes.DefaultSliderView

import fm.mazaji.R
import fm.mazaji.model.entity.Artist
import fm.mazaji.model.entity.MediaItemData
import fm.mazaji.model.entity.home.AdItem
import fm.mazaji.model.entity.home.HomeResponse
import fm.mazaji.model.entity.home.ShowItem
import fm.mazaji.model.entity.home.SlidesItem
import fm.mazaji.ui.customViews.MazajiViewPagerAdapter
import fm.mazaji.ui.feature.player.AudioPlayerService
import fm.mazaji.ui.feature.vp.base.BaseFragment
import fm.mazaji.ui.feature.vp.base.MainActivity
import fm.mazaji.ui.feature.vp.home.presenter.HomePresenter
import fm.mazaji.ui.feature.vp.home.presenter.HomePresenterImp
import fm.mazaji.ui.feature.vp.home.presenter.HomeView
import fm.mazaji.utils.ext.addFragment
import fm.mazaji.ui.feature.vp.top20.Top20Fragment
import fm.mazaji.ui.feature.vp.latest.LatestFragment
import fm.mazaji.ui.feature.vp.Programs.ProgramsFragment
import fm.mazaji.ui.feature.vp.settings.SettingsFragment
import kotlinx.android.synthetic.main.fragment_home.*

class HomeFragment : BaseFragment(), HomeView {

    // Assigned in setUpPresenter on every onViewCreated; a data request or onDestroyView before
    // that would throw UninitializedPropertyAccessException.
    private lateinit var homePresenter: HomePresenter
    // Holds the last non-null link passed to setupStreamingPlayer.
    private var curStreamingLink: String? = null
    // Null until initStreamPlayerState reads the preference; every check uses == true, so null
    // behaves as off.
    var isAutoPlay: Boolean? = null

    // States are compared as enum name strings, so currentPlayerState is only ever "PLAY" or
    // "PAUSE".
    private var PLAYING_STATE = AudioPlayerService.PlayerState.PLAY.name
    private var STOPPED_STATE = AudioPlayerService.PlayerState.PAUSE.name

    // Starts paused, so the first play tap takes the start-playback branch of changePlayerState.
    private var currentPlayerState: String = STOPPED_STATE
    // Built on first use, which is the pause branch; requireContext makes that first use throw if
    // the fragment is detached.
    val controller: AudioPlayerService.Controller by lazy {
        AudioPlayerService().Controller(requireContext())
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The presenter is set up first because getHomeData on the following lines calls it.
        setUpPresenter()
        addHomeActions()
        getHomeData()
        setUpSwip2Refresh()
        initStreamPlayerState()
    }

    override fun onResume() {
        super.onResume()
        // The banner cycles only while the fragment is resumed and is stopped again in onPause.
        bannerSlider.startAutoCycle()
    }

    override fun onPause() {
        super.onPause()
        bannerSlider.stopAutoCycle()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Presenter work is disposed with the view, so a request still runs while the app is in
        // the background. onViewCreated sets up a new presenter when the view is recreated.
        homePresenter.dispose()
    }

    private fun initStreamPlayerState(){
        // Reads the autoplay switch from default shared preferences, with false when the key is
        // absent.
        isAutoPlay =
            PreferenceManager.getDefaultSharedPreferences(activity)
                .getBoolean(SettingsFragment.PREFS_AUTO_PLAY_KEY, false)

        if (isAutoPlay == true) {
            currentPlayerState = STOPPED_STATE
        }

        Log.e("Init HomeFragment","Current Playing State : "+currentPlayerState)
        changePlayerStateUI()
    }


    private fun setupStreamingPlayer(streamingLink: String?) {

        // A null link, for example before any response has set MainActivity's stream link, makes a
        // tap do nothing.
        if (streamingLink != null) {
            curStreamingLink = streamingLink
            val list = ArrayList<MediaItemData>()
            // Wraps the stream link in a one-item list titled with the live streaming string.
            val mediaItem = MediaItemData(streamingLink, Artist(), 1, getString(R.string.live_streaming))
            list.add(mediaItem)
            changePlayerState(list)
        }
    }


    // Toggles playback. Example: state PAUSE, tap → playSongs starts the list and the state
    // becomes PLAY; tap again → controller.playPause and the state is PAUSE; a third tap calls
    // playSongs again instead of resuming through the controller.
    private fun changePlayerState(mediaItems: List<MediaItemData>) {


        if (currentPlayerState == PLAYING_STATE) {
            controller.playPause()
            currentPlayerState = STOPPED_STATE

        } else {

            AudioPlayerService.playSongs(requireContext(), mediaItems, 0, true)
            currentPlayerState = PLAYING_STATE

        }

        Log.e("CHange HomeFragment","Current Playing State : "+currentPlayerState)

        changePlayerStateUI()

    }

    // Picks the icon only from currentPlayerState, so it shows the fragment's own record, not the
    // service's real state.
    fun changePlayerStateUI() {

        if (currentPlayerState == PLAYING_STATE) {
            liveStreamingPLayImage.setImageResource(R.drawable.ic_pause_black_24dp)
        } else {
            liveStreamingPLayImage.setImageResource(R.drawable.ic_play_live)
        }
    }



    private fun setUpPresenter() {
        // Throws when the fragment has no activity, since the presenter needs the application
        // context.
        homePresenter = HomePresenterImp(networkApiService, activity?.applicationContext ?: throw NullPointerException())
        homePresenter.setView(this)
    }


    /**
     * color loading for swip2Refresh
     * */
    private fun setUpSwip2Refresh() {
        home_swipeToRefresh.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue)
        // A pull runs the same request as the first load; the indicator is hidden when the
        // response arrives or at once when offline.
        home_swipeToRefresh.setOnRefreshListener { getHomeData() }
    }

    /**
     * hides the swip2Refresh indicator if it is still refreshing
     * */
    private fun hideSwipe2Refresh() {
        if (home_swipeToRefresh.isRefreshing) {
            home_swipeToRefresh.isRefreshing = false
        }
    }


    private fun setupSlider(sliders: List<SlidesItem>?) {
        // Old slides are removed first so a refresh replaces the banner instead of appending to
        // it.
        bannerSlider.removeAllSliders()
        bannerSlider.presetTransformer = SliderLayout.Transformer.Default
        bannerSlider.setCustomAnimation(DescriptionAnimation())
        bannerSlider.duration = SLIDER_DURATION

        bannerSlider.customIndicator = bannerSliderIndicator

        val requestOptions = RequestOptions().centerCrop()
        // When the fragment is detached no slides are added, leaving the banner empty.
        context?.let { context ->
            sliders?.forEach {
                val sliderView = DefaultSliderView(context)
                sliderView.apply {
                    setRequestOption(requestOptions)
                    image(it.image)
                }
                bannerSlider.addSlider(sliderView)
            }
        }
    }


    private fun setupProgramsViewPage(shows: List<ShowItem>?) {

        // The caller always passes a non-null list. Example: 5 pages give a limit of 4, so every
        // page stays alive on either side of the current one.
        homeShowsVP.offscreenPageLimit = shows!!.size - 1

        // ad pages open their link when clicked
        homeShowsVP.adapter = MazajiViewPagerAdapter(shows) { adItem ->

            if (adItem.isAdd && !adItem.adUrl.isNullOrEmpty())
                openLink(adItem.adUrl!!)

        }
    }

    private fun openLink(link: String){

        // Hands the link to any app that handles ACTION_VIEW for its URI.
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
    }

    private fun addTop20RecyclerView(homeTop20: List<MediaItemData>?) {

        context?.let { context ->
            val col = resources.getInteger(R.integer.top20SpanCount)
            top20RV.layoutManager = GridLayoutManager(context, col)
            // The caller only gets here with non-empty content, so the null branch is not reached
            // from setOnGetHomeDataResponse.
            top20RV.adapter = Top20Adapter(requireActivity(), homeTop20 ?: throw NullPointerException())
            top20RV.isNestedScrollingEnabled = false
        }
    }

    private fun recentlyAddRecyclerView(latestReleases: List<MediaItemData>?) {
        context?.let { context ->
            recentlyPublishedRV.layoutManager =
                GridLayoutManager(context, 1, GridLayoutManager.HORIZONTAL, false)
            recentlyPublishedRV.adapter = RecentlyAddedAdapter(requireActivity(), latestReleases ?: throw NullPointerException())
        }
    }

    private fun addHomeActions() {

        // Each see-all button opens its full list in fragmentContainer; nothing happens if the
        // activity is not an AppCompatActivity.
        top20SeeAll.setOnClickListener { (activity as? AppCompatActivity)?.addFragment(lazy { Top20Fragment() }, true, R.id.fragmentContainer) }
        latestSeeAll.setOnClickListener { (activity as? AppCompatActivity)?.addFragment(lazy { LatestFragment() }, true, R.id.fragmentContainer) }
        programsSeeAll.setOnClickListener { (activity as? AppCompatActivity)?.addFragment(lazy { ProgramsFragment() }, true, R.id.fragmentContainer) }

        liveStreamingPLayBtn.setOnClickListener {
            // Reads the link that setOnGetHomeDataResponse stored in MainActivity through
            // setStreamLink.
            setupStreamingPlayer((activity as MainActivity).streamLink)
        }
    }

    private fun getHomeData() {
        // When offline nothing is requested, so a pull's refresh indicator is hidden at once.
        if (connectionDetector.isConnectingToInternet) {
            homePresenter.getHomeData()
        } else {
            hideSwipe2Refresh()
        }
    }

    // Each section is shown only when its list is non-null and non-empty, so a refresh that loses
    // a section hides it again.
    override fun setOnGetHomeDataResponse(homeResponse: HomeResponse) {

        hideSwipe2Refresh()

        if (homeResponse.slides.isNullOrEmpty()) {
            homeSliderCellLay.visibility = View.GONE
        } else {

            homeSliderCellLay.visibility = View.VISIBLE
            setupSlider(homeResponse.slides)

        }

        if (homeResponse.homeTop20?.content.isNullOrEmpty()) {
            homeTop20CellLay.visibility = View.GONE
        } else {

            homeTop20CellLay.visibility = View.VISIBLE

            homeTop20TitleTV.text = homeResponse.homeTop20?.title
            addTop20RecyclerView(homeResponse.homeTop20?.content)
        }

        if (homeResponse.latestReleases?.content.isNullOrEmpty()) {
            homeLatestCellLay.visibility = View.GONE
        } else {
            homeLatestCellLay.visibility = View.VISIBLE

            homeLatestTitleTV.text = homeResponse.latestReleases?.title
            recentlyAddRecyclerView(homeResponse.latestReleases?.content)
        }

        // The shows section is hidden only when both shows and ads are empty; either one alone is
        // enough to show it.
        if (homeResponse.shows?.content.isNullOrEmpty() && homeResponse.ads.isNullOrEmpty()) {
            homeShowsCellLay.visibility = View.GONE
        } else {
            homeShowsCellLay.visibility = View.VISIBLE

            homeShowsTitleTV.text = homeResponse.shows?.title

            // Ads are appended after the regular show items, so they always appear at the end of
            // the pager. This changes the response's own list in place; without one, the ads
            // alone fill the pager.
            val shows = (homeResponse.shows?.content ?: mutableListOf()).apply { addAll(convertAdsToShowItem(homeResponse.ads)) }

            setupProgramsViewPage(shows)
        }
        // Only the stream cell's visibility is set here; the stream link itself is stored in
        // MainActivity below.
        if (homeResponse.urls?.streamURL.isNullOrEmpty()) {
            homeStreamCellLay.visibility = View.GONE
        } else {

            homeStreamCellLay.visibility = View.VISIBLE
        }

        homeResponse.urls?.also { urls ->
            (activity as MainActivity).setYoutubeLink(urls.youtube)
            (activity as MainActivity).setAppLink(urls.homeURL)
            (activity as MainActivity).setStreamLink(urls.streamURL)

            // Runs on every home response, including swipe refreshes. setupStreamingPlayer
            // toggles, so it runs only while the stream isn't playing, and a refresh never pauses it.
            if (isAutoPlay == true && currentPlayerState != PLAYING_STATE) {
                setupStreamingPlayer(urls.streamURL)
            }
        }

        // Social links are passed on only when present; a missing value leaves MainActivity's
        // previous ones in place.
        homeResponse.socialUrls?.also {
            (activity as MainActivity).setSocialUrls(it)
        }
    }


    // Maps each ad to a ShowItem in the same order, reusing the image for both image fields and
    // marking it with the true flag that the pager's click handler checks. Example: two ads give
    // two ad ShowItems; a null or empty list gives an empty list.
    private fun convertAdsToShowItem(adsList: List<AdItem>?): List<ShowItem> {

        val list = ArrayList<ShowItem>()

        if (adsList.isNullOrEmpty())
            return list

        for (i in adsList.indices) {
            list.add(ShowItem(adsList[i].img, adsList[i].name, null, adsList[i].img, adsList[i].id, adsList[i].url, true))
        }

        return list
    }


    companion object {
        /**
         * Milliseconds each banner slide stays before the slider cycles to the next one.
         */
        private const val SLIDER_DURATION = 5000L
    }
}
