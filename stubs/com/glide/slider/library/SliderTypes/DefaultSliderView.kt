// Stands in for the glide-slider library's DefaultSliderView: one image slide that Glide loads.
package com.glide.slider.library.SliderTypes

import android.content.Context
import android.graphics.Color
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

class DefaultSliderView(context: Context) {
    val view = ImageView(context).apply { setBackgroundColor(Color.rgb(0x45, 0x27, 0xA0)) }
    private var options = RequestOptions()

    fun setRequestOption(options: RequestOptions) {
        this.options = options
    }

    fun image(url: String?) {
        Glide.with(view).load(url).apply(options).into(view)
    }
}
