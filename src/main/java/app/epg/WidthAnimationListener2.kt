/*
 * Animator update listener that writes each animated integer width into a view's layout params.
 * All three modes run the same code. The last applied width lives in a shared IntRef, so it
 * persists between frames and can be read or set outside this listener.
 */
package app.epg

import android.animation.ValueAnimator
import android.view.View
import kotlin.jvm.internal.Ref

/** Applies the animated width to [view], skipping changes of 2 px or less. */
class WidthAnimationListener2(
    private val lastWidth: Ref.IntRef,
    private val view: View,
    private val mode: Int
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animator: ValueAnimator) {
        when (mode) {
            1 -> {
                val width = animator.animatedValue as Int
                // Small steps are skipped to avoid a layout pass each frame. For example, with
                // lastWidth 100, a value of 102 is ignored, while 103 is applied and becomes the
                // new lastWidth.
                if (kotlin.math.abs(width - lastWidth.element) > 2) {
                    val params = view.layoutParams
                    params.width = width
                    // Assigning layoutParams back to the view makes it apply the changed width.
                    view.layoutParams = params
                    lastWidth.element = width
                }
            }
            2 -> {
                val width = animator.animatedValue as Int
                if (kotlin.math.abs(width - lastWidth.element) > 2) {
                    val params = view.layoutParams
                    params.width = width
                    view.layoutParams = params
                    lastWidth.element = width
                }
            }
            else -> {
                val width = animator.animatedValue as Int
                if (kotlin.math.abs(width - lastWidth.element) > 2) {
                    val params = view.layoutParams
                    params.width = width
                    view.layoutParams = params
                    lastWidth.element = width
                }
            }
        }
    }
}
