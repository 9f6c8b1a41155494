/*
 * Draws three dots in a row that pulse in turn as a loading sign, tied to the view's own
 * visibility and window attachment. The constructor builds the dots at rest (scale 0.7, alpha
 * 0.3). startAnimations gives each dot its own endless animator, and stopAnimations cancels them
 * and returns the dots to rest. Attaching while visible, or becoming visible, starts the pulse;
 * detaching or being hidden stops it.
 */
package com.albevo.wave_iptv.ui.views

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.albevo.wave_iptv.R
import androidx.interpolator.view.animation.FastOutSlowInInterpolator

class PreviewDotsLoadingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs, 0) {

    private val interpolator = FastOutSlowInInterpolator()

    private val dots = mutableListOf<View>()
    private val animators = mutableListOf<ObjectAnimator>()

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
        isFocusable = false
        isClickable = false
        importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO

        val dotSize = resources.getDimensionPixelSize(R.dimen.preview_dot_size)
        val dotSpacing = resources.getDimensionPixelSize(R.dimen.preview_dot_spacing)
        val drawable = ContextCompat.getDrawable(context, R.drawable.preview_dot_drawable)

        // Every dot after the first gets dotSpacing on its left, so three dots have two gaps.
        repeat(3) { index ->
            val dot = View(context)
            val params = LayoutParams(dotSize, dotSize)
            if (index > 0) params.leftMargin = dotSpacing
            dot.layoutParams = params
            // Each dot gets its own mutated copy of the drawable, so no state is shared between
            // dots; a missing drawable leaves the dot without a background.
            dot.background = drawable?.constantState?.newDrawable()?.mutate()
            dot.scaleX = 0.7f
            dot.scaleY = 0.7f
            dot.alpha = 0.3f
            addView(dot)
            dots.add(dot)
        }
    }

    fun startIfNotAnimating() {
        // An empty animator list counts as not running, so this also starts the pulse after
        // stopAnimations.
        if (visibility == View.VISIBLE && animators.none { it.isRunning }) {
            startAnimations()
        }
    }

    fun startAnimations() {
        // Stopping first keeps repeated calls from stacking a second set of animators on the same
        // dots.
        stopAnimations()
        dots.forEachIndexed { index, dot ->
            val animator = ObjectAnimator.ofPropertyValuesHolder(
                dot,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 0.7f, 1.2f, 0.7f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.7f, 1.2f, 0.7f),
                PropertyValuesHolder.ofFloat(View.ALPHA, 0.3f, 1f, 0.3f)
            )
            animator.duration = 720L
            animator.interpolator = interpolator
            animator.repeatCount = ObjectAnimator.INFINITE
            animator.repeatMode = ObjectAnimator.RESTART
            // The start delay applies only to the first run, so the offsets of 0, 140 and 280 ms
            // carry through every 720 ms cycle and the dots keep pulsing one after another.
            animator.startDelay = index * 140L
            animator.start()
            animators.add(animator)
        }
    }

    fun stopAnimations() {
        animators.forEach { it.cancel() }
        animators.clear()
        dots.forEach {
            it.scaleX = 0.7f
            it.scaleY = 0.7f
            it.alpha = 0.3f
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (visibility == View.VISIBLE) startAnimations()
    }

    override fun onDetachedFromWindow() {
        stopAnimations()
        super.onDetachedFromWindow()
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // Visibility changes of ancestors also arrive here; only this view's own change starts or
        // stops the pulse.
        if (changedView === this) {
            if (visibility == View.VISIBLE) startAnimations() else stopAnimations()
        }
    }
}
