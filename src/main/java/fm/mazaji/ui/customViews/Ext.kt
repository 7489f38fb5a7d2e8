/*
 * Helpers for views and activities. show and hide fade a view's alpha to 1 or 0, over 300 ms by
 * default, and run a callback when the animation ends. The activity functions read the current
 * orientation and screen width.
 */
package fm.mazaji.ui.customViews

import android.animation.Animator
import android.content.res.Configuration
import android.util.DisplayMetrics
import android.view.View
import androidx.appcompat.app.AppCompatActivity

private const val SHOW_ALPHA = 1.0f
private const val HIDE_ALPHA = 0.0f
private const val ANIMATION_DURATION = 300L

fun View.show(duration: Long = ANIMATION_DURATION, onShow: () -> Unit = {}) {
    animate()
        .setDuration(duration)
        .alpha(SHOW_ALPHA)
        .setListener(object : Animator.AnimatorListener {
            override fun onAnimationEnd(animation: Animator?) {
                onShow.invoke()
            }

            override fun onAnimationStart(animation: Animator?) = Unit
            override fun onAnimationCancel(animation: Animator?) = Unit
            override fun onAnimationRepeat(animation: Animator) = Unit
        })
        .start()
}

/**
 * Only alpha changes and visibility is left as it is, so a faded-out view still takes layout space
 * and still receives touches.
 */
fun View.hide(duration: Long = ANIMATION_DURATION, onHide: () -> Unit = {}) {
    animate()
        .setDuration(duration)
        .alpha(HIDE_ALPHA)
        .setListener(object : Animator.AnimatorListener {
            override fun onAnimationEnd(animation: Animator?) {
                onHide.invoke()
            }

            override fun onAnimationStart(animation: Animator?) = Unit
            override fun onAnimationCancel(animation: Animator?) = Unit
            override fun onAnimationRepeat(animation: Animator) = Unit
        })
        .start()
}


fun AppCompatActivity.getOrientation(): Int {
    return resources.configuration.orientation
}

/**
 * Returns false both in landscape and when the orientation is undefined.
 */
fun AppCompatActivity.isPortrait(): Boolean
        = getOrientation() == Configuration.ORIENTATION_PORTRAIT

/**
 * Reads the default display's current metrics, so the width follows rotation, for example 1080 in
 * portrait and 1920 in landscape on a 1080 by 1920 screen.
 */
fun AppCompatActivity.screenWidth(): Int {
    val displayMetrics = DisplayMetrics()
    windowManager.defaultDisplay.getMetrics(displayMetrics)
    return displayMetrics.widthPixels
}
