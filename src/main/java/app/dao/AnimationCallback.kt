/*
 * Cleans up after animations, choosing the work by an integer type and taking the objects to act
 * on from target and extra. Types 1, 3 and 5 do the same work on cancel as on end, so their views
 * and state are reset however the animation stops. Types 2 and 4 act only when the animation ends.
 * Start events have no case of their own. collapsePanel is shared by type 3's end and cancel paths
 * and guards itself with the flag array held in extra.
 */
package app.dao

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.epg.DispatchRunnable3
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.FilmsActivity

/**
 * target and extra are cast according to type, so each caller must pass the objects that type
 * expects, or the callback throws ClassCastException when it fires.
 */
class AnimationCallback(@JvmField val target: Any?, @JvmField val extra: Any?, @JvmField val type: Int) : AnimatorListenerAdapter() {

    // Same fields, taken in the opposite argument order; the flag only selects this overload.
    constructor(extra: Any?, target: Any?, swapped: Boolean, type: Int) : this(target, extra, type)

    // The shared flag in extra makes this run only once, whether the animation ends or is cancelled.
    fun collapsePanel() {
        val collapsed = extra as BooleanArray
        if (collapsed[0]) {
            return
        }
        collapsed[0] = true
        val activity = target as FilmsActivity
        // The width is set to 0 and the params are assigned back, because assigning layoutParams
        // requests a new layout, which editing the object alone does not.
        val layoutParams = activity.emptyView.layoutParams
        layoutParams.width = 0
        activity.emptyView.layoutParams = layoutParams
        val panel = activity.sidePanel
        if (panel != null) {
            // Returns the panel to its resting horizontal position, since the animation moved it
            // by translation.
            panel.translationX = 0f
        }
        activity.emptyView.visibility = View.GONE
        activity.focusOnMenu = false
        // Clearing the query before refreshGroups makes the reopened panel start unfiltered.
        activity.pendingSearchText = ""
        activity.refreshGroups()
        FilmsActivity.updateStaticMenuWidth(activity)
    }

    override fun onAnimationEnd(animation: Animator) {
        when (type) {
            1 -> {
                val v = extra as ViewGroup
                v.visibility = View.GONE
                // Height, alpha and translation are put back so the container starts from its
                // normal state the next time it is shown.
                v.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                v.alpha = 1f
                v.translationY = 0f
                (target as EpgFragment).apply {
                    hideMenu()
                    // Nulling menuAnimator marks that no menu animation is running any more.
                    menuAnimator = null
                }
            }
            2 -> { // TextView Alpha
                (extra as Array<TextView?>).forEach {
                    it?.apply { visibility = View.GONE; alpha = 1f }
                }
                (target as Runnable?)?.run()
            }
            3 -> collapsePanel()
            4 -> {
                (target as FilmsActivity).apply {
                    emptyView.visibility = View.GONE
                    focusOnMenu = false
                    isInitialLoad = false
                    // The runnable in extra is posted first, then a DispatchRunnable3 built from
                    // this callback with code 4 runs about 100 ms later on the same handler.
                    mainHandler3.post(extra as Runnable)
                    mainHandler3.postDelayed(DispatchRunnable3(this@AnimationCallback, 4), 100)
                }
            }
            5 -> {
                val v = extra as View
                // Drops the view's layer once the animation is over and restores full opacity.
                v.setLayerType(View.LAYER_TYPE_NONE, null)
                v.alpha = 1f
                (target as FilmsActivity).detailsAnimator = null
            }
            else -> super.onAnimationEnd(animation)
        }
    }

    /**
     * No type has start behaviour, so every start goes to the base adapter.
     */
    override fun onAnimationStart(animation: Animator) {
        when (type) {
            else -> super.onAnimationStart(animation)
        }
    }

    override fun onAnimationCancel(animation: Animator) {
        when (type) {
            1 -> {
                val v = extra as ViewGroup
                v.visibility = View.GONE
                v.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                v.alpha = 1f
                v.translationY = 0f
                (target as EpgFragment).apply {
                    hideMenu()
                    menuAnimator = null
                }
            }
            3 -> collapsePanel()
            5 -> {
                val v = extra as View
                v.setLayerType(View.LAYER_TYPE_NONE, null)
                v.alpha = 1f
                (target as FilmsActivity).detailsAnimator = null
            }
            else -> super.onAnimationCancel(animation)
        }
    }
}
