// Stands in for the kotlin-android-extensions synthetic properties of fragment_home.xml.
package kotlinx.android.synthetic.main.fragment_home

import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.glide.slider.library.Indicators.PagerIndicator
import com.glide.slider.library.SliderLayout
import fm.mazaji.R

/**
 * Each property looks its view up again on every read, with no caching. view!! throws if the
 * fragment has no view yet or has lost it, so these properties work only between onCreateView and
 * onDestroyView.
 */
val Fragment.home_swipeToRefresh: SwipeRefreshLayout get() = view!!.findViewById(R.id.home_swipeToRefresh)
val Fragment.homeSliderCellLay: FrameLayout get() = view!!.findViewById(R.id.homeSliderCellLay)
/**
 * findViewById casts to the declared type, so the layout's view with this id must be a
 * SliderLayout or the read fails.
 */
val Fragment.bannerSlider: SliderLayout get() = view!!.findViewById(R.id.bannerSlider)
val Fragment.bannerSliderIndicator: PagerIndicator get() = view!!.findViewById(R.id.bannerSliderIndicator)
val Fragment.homeStreamCellLay: FrameLayout get() = view!!.findViewById(R.id.homeStreamCellLay)
/**
 * Each property has the same name as the id it reads, so renaming an id in the layout means
 * renaming the property too.
 */
val Fragment.liveStreamingPLayBtn: LinearLayout get() = view!!.findViewById(R.id.liveStreamingPLayBtn)
val Fragment.liveStreamingPLayImage: AppCompatImageView get() = view!!.findViewById(R.id.liveStreamingPLayImage)
val Fragment.homeTop20CellLay: LinearLayout get() = view!!.findViewById(R.id.homeTop20CellLay)
/**
 * Each section has the same trio of views: a title, a see-all text and a list or pager. They
 * follow in order: top 20, latest, then shows.
 */
val Fragment.homeTop20TitleTV: TextView get() = view!!.findViewById(R.id.homeTop20TitleTV)
val Fragment.top20SeeAll: TextView get() = view!!.findViewById(R.id.top20SeeAll)
val Fragment.top20RV: RecyclerView get() = view!!.findViewById(R.id.top20RV)
val Fragment.homeLatestCellLay: LinearLayout get() = view!!.findViewById(R.id.homeLatestCellLay)
val Fragment.homeLatestTitleTV: TextView get() = view!!.findViewById(R.id.homeLatestTitleTV)
val Fragment.latestSeeAll: TextView get() = view!!.findViewById(R.id.latestSeeAll)
val Fragment.recentlyPublishedRV: RecyclerView get() = view!!.findViewById(R.id.recentlyPublishedRV)
val Fragment.homeShowsCellLay: LinearLayout get() = view!!.findViewById(R.id.homeShowsCellLay)
val Fragment.homeShowsTitleTV: TextView get() = view!!.findViewById(R.id.homeShowsTitleTV)
val Fragment.programsSeeAll: TextView get() = view!!.findViewById(R.id.programsSeeAll)
val Fragment.homeShowsVP: ViewPager get() = view!!.findViewById(R.id.homeShowsVP)
