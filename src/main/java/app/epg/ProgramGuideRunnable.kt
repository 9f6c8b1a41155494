/*
 * A Runnable whose clamped value selects one fragment task: starting the focus pulse animation,
 * refreshing the schedule, reloading programs, or rebinding the repository to the system zone.
 */
package app.epg

import android.animation.ValueAnimator
import android.view.animation.LinearInterpolator
import app.util.ThreeTenZoneGuard
import app.startup.AnimationUpdateListener
import com.albevo.wave_iptv.ProgramGuideFragment

internal class ProgramGuideRunnable(
    private val fragment: ProgramGuideFragment,
    private val clamped: Int
) : Runnable {
    override fun run() {
        when (clamped) {
            0 -> {
                val targetView = fragment.focusIndicatorView()
                if (targetView != null) {
                    val running = fragment.pulseAnimator
                    // Any earlier pulse is cancelled before the new animator replaces it in
                    // pulseAnimator, so posting this again does not leave the old animator
                    // running; the value moves between 0.75 and 0.85 over 1200 ms per cycle.
                    running?.cancel()
                    val animator = ValueAnimator.ofFloat(0.75f, 0.85f)
                    animator.duration = 1200
                    animator.repeatCount = -1
                    animator.repeatMode = 2
                    animator.interpolator = LinearInterpolator()
                    animator.addUpdateListener(AnimationUpdateListener((targetView), 2))
                    animator.start()
                    fragment.pulseAnimator = animator
                }
            }

            1 -> {
                fragment.refreshSchedule()
            }

            2 -> {
                fragment.reloadPrograms()
            }

            else -> {
                val zone = ThreeTenZoneGuard.systemZone(fragment.context)
                fragment.bindRepository(zone, true)
            }
        }
    }
}
