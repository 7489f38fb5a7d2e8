/*
 * Builds each pager page on demand from the show list it was given and removes it when the pager
 * drops it. The page view itself is the key object handed back to the pager.
 */
package fm.mazaji.ui.customViews

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.viewpager.widget.PagerAdapter

import com.bumptech.glide.Glide

import fm.mazaji.R
import fm.mazaji.model.entity.home.ShowItem

/**
 * One page per show: its image and name; tapping a page passes its show to onClick.
 */
class MazajiViewPagerAdapter(
    private val shows: List<ShowItem>,
    private val onClick: (ShowItem) -> Unit
) : PagerAdapter() {

    override fun getCount(): Int = shows.size

    /**
     * instantiateItem returns the page view as its key, so this is a plain view comparison.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean = view == `object`

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // The pager asks only for positions 0 to getCount() - 1, so shows is indexed directly.
        val item = shows[position]
        val view = LayoutInflater.from(container.context).inflate(R.layout.item_show_page, container, false)
        Glide.with(view).load(item.image).into(view.findViewById<ImageView>(R.id.showPageImage))
        view.findViewById<TextView>(R.id.showPageName).text = item.name
        view.setOnClickListener { onClick(item) }
        // The pager does not attach the page itself, so it must be added to the container here.
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // Removes the same view that instantiateItem returned for this position.
        container.removeView(`object` as View)
    }
}
