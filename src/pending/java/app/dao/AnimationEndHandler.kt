package app.dao

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.ActionBarOverlayLayout
import androidx.leanback.widget.n0_2
import com.google.android.material.behavior.HideBottomViewOnScrollBehavior
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.sidesheet.SideSheetBehavior
import com.google.android.material.transformation.ExpandableTransformationBehavior
import com.albevo.wave_iptv.AutoScrollTextView
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.FilmsActivity
import com.albevo.wave_iptv.onboarding.AppIntroActivity
import app.dispatch2.PopupTarget
import drawable.AnimatedDrawable
import motion.MotionCallback
import motion.MotionState
import sheet.SlideController
import smb.SmbClient
import ui.AnimationSupport
import widget.AnimatedView

class AnimationEndHandler(@JvmField val target: Any?, @JvmField val type: Int) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        when (type) {
            0 -> {
                (target as TransitionConfig).end()
                // The listener removes itself so a restarted animator does not call end() again.
                animation.removeListener(this)
            }
            1 -> (target as n0_2).r = null
            2 -> {
                val drawable = target as AnimatedDrawable
                // Callbacks are copied first, so a callback that unregisters itself during onEnd
                // does not break the iteration.
                ArrayList(drawable.callbacks).forEach { (it as MotionCallback).onEnd(drawable) }
            }
            3 -> (target as HideBottomViewOnScrollBehavior<*>).s = null
            4 -> {
                (target as SideSheetBehavior<*>).let {
                    it.x(5)
                    if (it.A?.get() != null) it.A.get().requestLayout()
                }
            }
            5 -> {
                super.onAnimationEnd(animation)
                AnimationSupport.finishAnimation(target as AnimatedView)
                // This branch always throws after finishing the animation, so no caller reaches
                // code after it.
                throw NullPointerException()
            }
            6 -> {
                (target as BottomSheetBehavior<*>).let {
                    it.L(5)
                    if (it.f0?.get() != null) it.f0.get().requestLayout()
                }
            }
            7 -> (target as AutoScrollTextView).resumeScroll()
            9 -> (target as TextView).visibility = View.GONE
            10 -> {
                (target as FilmsActivity).apply {
                    fadeAnimator2 = null
                    focusOnMenu = true
                    restoreScrollState()
                    scheduleDeferredScroll()
                }
            }
            // Resets state and then starts the same animator again, so the animation loops until
            // this listener is removed.
            11 -> (target as PopupTarget).apply { resetState(); animator.start() }
            12 -> (target as ExpandableTransformationBehavior).b = null
            13 -> (target as ActionBarOverlayLayout).apply { H = null; v = false }
            14 -> {
                (target as AppIntroActivity).slideContainer?.apply {
                    visibility = View.GONE
                    alpha = 1f
                }
            }
            15 -> {
                val client = target as SmbClient
                // Only clears the field if it still holds this animator; a newer animator assigned
                // meanwhile is kept.
                if (client.animator == animation) client.animator = null
            }
            16 -> (target as SlideController).apply {
                view.translationY = 0f
                applyOffset(0f)
            }
            else -> super.onAnimationEnd(animation)
        }
    }

    override fun onAnimationStart(animation: Animator) {
        when (type) {
            2 -> {
                val drawable = target as AnimatedDrawable
                ArrayList(drawable.callbacks).forEach { (it as MotionCallback).onStart(drawable) }
            }
            7 -> {
                (target as AutoScrollTextView).apply {
                    resetOnStop = true
                    setVerticalFadingEdgeEnabled(true)
                    // Fade edge is 95% of the line height, at least 1 px; with a 20 px line it is
                    // 19 px.
                    setFadingEdgeLength(1.coerceAtLeast((lineHeight * 0.95f).toInt()))
                }
            }
            else -> super.onAnimationStart(animation)
        }
    }

    override fun onAnimationCancel(animation: Animator) {
        when (type) {
            // Cancel resumes scrolling just like end does, so the text never stays paused.
            7 -> (target as AutoScrollTextView).resumeScroll()
            8 -> {
                (target as EpgFragment).let {
                    // Flags are reset only if the menu did not open, so an open menu keeps its
                    // state.
                    if (!it.menuOpen) {
                        it.animationPending = false
                        it.expandingMenu = false
                    }
                }
            }
            10 -> (target as FilmsActivity).fadeAnimator2 = null
            13 -> (target as ActionBarOverlayLayout).apply { H = null; v = false }
            else -> super.onAnimationCancel(animation)
        }
    }

    override fun onAnimationRepeat(animation: Animator) {
        when (type) {
            17 -> {
                super.onAnimationRepeat(animation)
                val count = (target as MotionState).repeatCount
                // Repeat for type 17 always throws after reading the repeat count.
                throw NullPointerException()
            }
            else -> super.onAnimationRepeat(animation)
        }
    }
}
