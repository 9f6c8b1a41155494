/*
 * Reacts to animation events for several screens, choosing the action by an integer type and
 * casting target to the object that type expects. The auto-scrolling text (type 7) sets up its
 * fading edge on start and resumes scrolling on end or cancel. The other types hide a view, reset
 * the EPG menu flags, or clear a FilmsActivity animator before moving focus to the menu. Types 8
 * and 10 each have a cancel case, and type 10's ends differently from its cancel.
 */
package app.dao

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import android.widget.TextView
import com.albevo.wave_iptv.AutoScrollTextView
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.FilmsActivity
import com.albevo.wave_iptv.onboarding.AppIntroActivity

class AnimationEndHandler(@JvmField val target: Any?, @JvmField val type: Int) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        when (type) {
            7 -> (target as AutoScrollTextView).resumeScroll()
            9 -> (target as TextView).visibility = View.GONE
            10 -> {
                (target as FilmsActivity).apply {
                    // The field is cleared first, then the menu gets focus and the selected group
                    // is scrolled to now and again later.
                    fadeAnimator2 = null
                    focusOnMenu = true
                    scrollToSelectedGroup()
                    scheduleDeferredScroll()
                }
            }
            14 -> {
                (target as AppIntroActivity).slideContainer?.apply {
                    // The container is hidden first, then its alpha goes back to 1 so it is
                    // visible if shown again.
                    visibility = View.GONE
                    alpha = 1f
                }
            }
            else -> super.onAnimationEnd(animation)
        }
    }

    override fun onAnimationStart(animation: Animator) {
        when (type) {
            7 -> {
                (target as AutoScrollTextView).apply {
                    resetOnStop = true
                    setVerticalFadingEdgeEnabled(true)
                    // The fade is about 95% of one line and never under 1 px; for example, a
                    // lineHeight of 40 gives 38.
                    setFadingEdgeLength(1.coerceAtLeast((lineHeight * 0.95f).toInt()))
                }
            }
            else -> super.onAnimationStart(animation)
        }
    }

    override fun onAnimationCancel(animation: Animator) {
        when (type) {
            7 -> (target as AutoScrollTextView).resumeScroll()
            8 -> {
                (target as EpgFragment).let {
                    // The flags are reset only when the menu is not showing; a visible menu keeps
                    // its state.
                    if (!it.isMenuVisible) {
                        it.animationPending = false
                        it.expandingMenu = false
                    }
                }
            }
            // On cancel, only the animator reference is cleared; focus and scrolling are left
            // alone.
            10 -> (target as FilmsActivity).fadeAnimator2 = null
            else -> super.onAnimationCancel(animation)
        }
    }
}
