/*
 * Supplies one ViewPager page per MediaItemData, each inflated from slidingimages_layout and
 * showing the artist photo in a circular image loaded by Glide. The inflated View is itself the
 * page key: instantiateItem adds and returns it, isViewFromObject compares it with ==, which for
 * View is identity, and destroyItem removes it again. The item list is fixed at construction, so
 * the page count never changes.
 */
package fm.mazaji.ui.feature.vp.player.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.PagerAdapter

import com.bumptech.glide.load.engine.DiskCacheStrategy

import de.hdodenhof.circleimageview.CircleImageView

import fm.mazaji.R
import fm.mazaji.app.GlideApp
import fm.mazaji.model.entity.MediaItemData

class PlayerPagerAdapter(private val context: Context,private  val items:List<MediaItemData>):PagerAdapter() {
    private val inflater:LayoutInflater = LayoutInflater.from(context)
    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view==obj
    }

    override fun getCount(): Int {
        return items.size
    }

    /**
     * obj is the View returned by instantiateItem for this page, so the cast holds.
     */
    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = inflater.inflate(R.layout.slidingimages_layout,container,false)
        val image = view.findViewById<CircleImageView>(R.id.image)
        // use glide
        GlideApp.with(context)
            .load("https://app.tunehub.example/storage/" + items[position].artist?.photo)
            .centerInside()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .error(R.drawable.ic_notification)
            .into(image)


        container.addView(view,0)
        return view
    }
}
