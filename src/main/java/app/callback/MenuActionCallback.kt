package app.callback

import android.view.View
import android.view.ViewGroup
import app.util.StateListener
import com.albevo.wave_iptv.EpgFragment

/**
 * Premium gate answers for the guide's side menu; [kind] selects the entry.
 * 13: "My Wave TV" - access granted opens the My Wave hub (favourites, history, reminders,
 * recordings), the guide's child, in its container in place of the guide's content, as the films
 * screen hosts its hub (g_2 kind 6); EpgFragment.restoreGridState (BACK, another menu entry) puts
 * the guide back. A refusal leaves the guide as it is.
 */
class MenuActionCallback(@JvmField val target: Any?, @JvmField val kind: Int) : StateListener {

    override fun resume() {
        when (kind) {
            13 -> {
                val fragment = target as EpgFragment
                if (!fragment.isAdded) return
                fragment.deferDataUpdate = true
                fragment.contentContainer?.visibility = View.GONE
                (fragment.contentContainer as? ViewGroup)?.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
                fragment.requireView().findViewById<ViewGroup>(com.albevo.wave_iptv.R.id.my_wave_container).apply { visibility = View.VISIBLE; descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS }
                fragment.childFragmentManager.beginTransaction()
                    .replace(com.albevo.wave_iptv.R.id.my_wave_container, com.albevo.wave_iptv.zalvolin.ZalvoLinFragment(), "zalvolin")
                    .commit()
            }
            else -> throw IllegalStateException("MenuActionCallback kind $kind")
        }
    }

    override fun pause() {}
}
