package app.startup

import android.animation.ValueAnimator
import android.view.View
import android.widget.TextView

import androidx.drawerlayout.widget.DrawerLayout

import app.dispatch2.PopupTarget

import b7.Easing
import j7.FadeHolder
import app.color.ColorBlender
import y7.EasingCurves

import com.albevo.wave_iptv.FilmsActivity
import com.albevo.wave_iptv.ProgramGuideFragment
import com.albevo.wave_iptv.SerieDetailsActivity

/**
 * AnimationUpdateListener - Handles ValueAnimator update callbacks for various UI animations.
 *
 * Handles animation updates for: drawable progress, TextView alpha, overlay alpha, scroll,
 * fade alpha, popup overlay alpha, and drawer scrim color.
 * Type determines behavior:
 *   0 = StatefulDrawable progress update
 *   1 = TextView alpha array animation (FilmsActivity)
 *   2 = Single View alpha animation (ProgramGuide overlay)
 *   3 = ScrollView scroll animation (SerieDetails)
 *   4 = FadeHolder alpha animation
 *   5 = PopupTarget overlay alpha animation
 *   other = DrawerLayout scrim color animation
 */
class AnimationUpdateListener(
    private val target: Any,
    private val type: Int
) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        when (type) {
            0 -> {
                // Drawable progress: redraw when enabled, otherwise push the current value to the listener
                val config = target as StatefulDrawable
                // While enabled the drawable draws its own progress, so the listener is skipped.
                if (config.state == FramerateLock.ENABLED) {
                    config.invalidateSelf()
                    return
                }
                val listener = config.listener
                listener?.setProgress(config.config.currentValue())
            }
            1 -> {
                // TextView array alpha animation
                val formatter = FilmsActivity.decelerateInterpolator
                // The animator must produce Float values here; an Int animator throws
                // ClassCastException.
                val alpha = animation.animatedValue as Float
                val views = target as Array<TextView?>
                // Null entries are skipped, so the array can hold views not yet inflated.
                for (tv in views) {
                    tv?.alpha = alpha
                }
            }
            2 -> {
                // Single View alpha animation - used in ProgramGuide for the overlay
                ProgramGuideFragment.X
                val view = target as View
                view.alpha = animation.animatedValue as Float
            }
            3 -> {
                // ScrollView scroll animation (SerieDetails)
                val target = target as SerieDetailsActivity
                // Scroll may be absent if the layout has no details scroll view; updates are then
                // dropped.
                if (target.detailsScroll != null) {
                    // This branch needs an Int animator since the value is a pixel offset.
                    val `val` = animation.animatedValue as Int
                    target.detailsScroll.scrollTo(0, `val`)
                }
            }
            4 -> {
                // FadeHolder: alpha animation
                val fs = target as FadeHolder
                val alpha = animation.animatedValue as Float
                // Float 0..1 becomes 0..255; for example 0.5 gives 127 after truncation.
                fs.view.alpha = (alpha * 255f).toInt()
                // Stored as the unscaled float so later reads need no conversion back.
                fs.currentAlpha = alpha
            }
            5 -> {
                // PopupTarget: overlay alpha animation
                val gf = target as PopupTarget
                gf.overlay.alpha = animation.animatedValue as Float
            }
            else -> {
                // DrawerLayout scrim color: alpha interpolated towards 0 by the animated fraction
                val color = ColorBlender.withAlpha(
                    -1728053248,
                    Easing.lerp(animation.animatedFraction, EasingCurves.DEFAULT_SCRIM_ALPHA, 0)
                )
                (target as DrawerLayout).setScrimColor(color)
            }
        }
    }
}
