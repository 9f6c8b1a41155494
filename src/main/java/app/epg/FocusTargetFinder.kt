/*
 * Picks a view to focus in the EPG fragment as a function object, trying candidates in a fixed
 * order and returning null when the fragment has no view.
 */
package app.epg

import android.view.View
import com.albevo.wave_iptv.EpgFragment

internal class FocusTargetFinder(
    private val viewId: Int,
    private val fragment: EpgFragment,
    private val fallbackToDefault: Boolean
) : () -> View? {
    // Tries the requested view, then the current focus, then the fragment's known views, then the root.
    override fun invoke(): View? {
        // When fallbackToDefault is true, getFocusTarget is tried before the current focus,
        // otherwise after it. A viewId of -1 skips the id lookup, and root is the last resort,
        // used only when every earlier candidate is null.
        return fragment.getView()?.let { root ->
            (if (viewId == -1) null else EpgFragment.ensureFocusable(root.findViewById<View?>(viewId)))
                ?: (if (fallbackToDefault) fragment.getFocusTarget() else null)
                ?: EpgFragment.ensureFocusable(fragment.activity?.currentFocus)
                ?: (if (fallbackToDefault.not()) fragment.getFocusTarget() else null)
                ?: EpgFragment.ensureFocusable(fragment.channelsView)
                ?: EpgFragment.ensureFocusable(fragment.channelRecycler2)
                ?: fragment.getFocusTarget()
                ?: EpgFragment.ensureFocusable(root)
        }
    }
}
