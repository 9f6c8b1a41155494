/*
 * Finishes the fade of the EPG fragment's integrated menu container. The listener puts the
 * container back to wrap-content height, full opacity and no offset, then refreshes the playlist
 * label and clears the fragment's fadeAnimator.
 */
package app.epg

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import android.view.ViewGroup
import com.albevo.wave_iptv.EpgFragment

class EpgAnimationEndListener(
    private val container: ViewGroup,
    private val view: View?,
    private val fragment: EpgFragment
) : AnimatorListenerAdapter() {
    /**
     * Cancel gets the same reset as end but does not move focus.
     */
    override fun onAnimationCancel(animation: Animator) {
        container.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        container.alpha = 1f
        container.translationY = 0f
        fragment.updateIntegratedMenuPlaylistLabel()
        // Clearing this tells the fragment that no fade is running any more.
        fragment.fadeAnimator = null
    }

    override fun onAnimationEnd(animation: Animator) {
        container.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        container.alpha = 1f
        container.translationY = 0f
        view?.requestFocus()
        fragment.updateIntegratedMenuPlaylistLabel()
        fragment.fadeAnimator = null
    }
}
