// Stands in for the glide-slider library's SliderLayout: a ViewPager of image slides that cycles.
package com.glide.slider.library

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.glide.slider.library.Animations.DescriptionAnimation
import com.glide.slider.library.Indicators.PagerIndicator
import com.glide.slider.library.SliderTypes.DefaultSliderView

class SliderLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    enum class Transformer { Default }

    /**
     * Setting this changes nothing in this stub, whereas the library's setPresetTransformer
     * installs the chosen page transformer on its pager.
     */
    var presetTransformer = Transformer.Default
    var duration = 4000L
    var customIndicator: PagerIndicator? = null
        set(value) { field = value; sync() }
    private val slides = ArrayList<DefaultSliderView>()
    private val ticker = Handler(Looper.getMainLooper())
    private val pager = ViewPager(context)

    init {
        pager.adapter = object : PagerAdapter() {
            override fun getCount() = slides.size
            override fun isViewFromObject(view: View, obj: Any) = view === obj
            override fun getItemPosition(obj: Any) = POSITION_NONE
            override fun instantiateItem(container: ViewGroup, position: Int): Any =
                slides[position].view.also { container.addView(it) }
            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) =
                container.removeView(obj as View)
        }
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = sync()
        })
        addView(pager)
    }

    private fun sync() {
        customIndicator?.select(slides.size, pager.currentItem)
    }

    private fun changed() {
        pager.adapter!!.notifyDataSetChanged()
        sync()
    }

    fun removeAllSliders() {
        slides.clear()
        changed()
    }

    fun addSlider(slide: DefaultSliderView) {
        slides.add(slide)
        changed()
    }

    /**
     * The animation is dropped in this stub, whereas the library's SliderLayout runs it on the
     * slides as pages change.
     */
    fun setCustomAnimation(animation: DescriptionAnimation) {}

    fun startAutoCycle() {
        stopAutoCycle()
        ticker.postDelayed({
            if (slides.size > 0) pager.currentItem = (pager.currentItem + 1) % slides.size
            startAutoCycle()
        }, duration)
    }

    fun stopAutoCycle() = ticker.removeCallbacksAndMessages(null)

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopAutoCycle()
    }
}
