// Stands in for the glide-slider library's PagerIndicator: one dot per slide, the current one white.
package com.glide.slider.library.Indicators

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

class PagerIndicator(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    var count = 0
        private set
    var current = 0
        private set
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    fun select(count: Int, current: Int) {
        this.count = count
        this.current = current
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val r = 4 * resources.displayMetrics.density
        val x = (width - count * 4 * r) / 2 + 2 * r
        for (i in 0 until count) {
            paint.color = if (i == current) Color.WHITE else Color.GRAY
            canvas.drawCircle(x + i * 4 * r, height / 2f, r, paint)
        }
    }
}
