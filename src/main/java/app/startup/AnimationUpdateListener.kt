package app.startup

import android.animation.ValueAnimator
import android.view.View
import android.widget.TextView

import androidx.drawerlayout.widget.DrawerLayout

import app.color.ColorBlender

import com.albevo.wave_iptv.FilmsActivity
import com.albevo.wave_iptv.ProgramGuideFragment
import com.albevo.wave_iptv.SerieDetailsActivity

/**
 * AnimationUpdateListener - Handles ValueAnimator update callbacks for various UI animations.
 *
 * Handles animation updates for: TextView alpha, overlay alpha, scroll and drawer scrim color.
 * Type determines behavior:
 *   1 = TextView alpha array animation (FilmsActivity)
 *   2 = Single View alpha animation (ProgramGuide overlay)
 *   3 = ScrollView scroll animation (SerieDetails)
 *   other = DrawerLayout scrim color animation
 */
class AnimationUpdateListener(
    private val target: Any,
    private val type: Int
) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        when (type) {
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
            else -> {
                // DrawerLayout scrim color: alpha interpolated towards 0 by the animated fraction
                val color = ColorBlender.withAlpha(
                    -1728053248,
                    (DEFAULT_SCRIM_ALPHA * (1f - animation.animatedFraction)).toInt()
                )
                (target as DrawerLayout).setScrimColor(color)
            }
        }
    }

    private companion object {
        /** Alpha of DrawerLayout's default scrim (0x99000000). */
        const val DEFAULT_SCRIM_ALPHA = 0x99
    }
}
