package app.epg

import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity

/**
 * Window insets listener; kind 14 follows the soft keyboard of the custom group screen: when it
 * closes, the view it was hidden for keeps focus if that was asked (hideKeyboard), else loses it.
 */
class InsetsListener(private val target: Any, private val kind: Int) : OnApplyWindowInsetsListener {
    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        when (kind) {
            14 -> {
                val activity = target as CustomGroupManagementActivity
                val visible = insets.isVisible(WindowInsetsCompat.Type.ime())
                activity.imeVisible = visible
                if (activity.lastImeState != visible) {
                    activity.lastImeState = visible
                    if (!visible) {
                        val pending = activity.focusedView
                        if (pending != null) {
                            if (activity.focusRequested) pending.requestFocus() else pending.clearFocus()
                        }
                        activity.focusedView = null
                        activity.focusRequested = false
                    }
                }
            }
            else -> throw IllegalArgumentException("kind $kind")
        }
        return insets
    }
}
