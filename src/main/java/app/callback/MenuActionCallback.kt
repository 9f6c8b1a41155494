package app.callback

import app.util.StateListener
import com.albevo.wave_iptv.EpgFragment

/**
 * Premium gate answers for the guide's side menu; [kind] selects the entry.
 * 13: "My Wave TV" - access granted opens the My Wave hub (favourites, history, reminders,
 * recordings) over the guide, as the guide's child; a refusal leaves the guide as it is.
 */
class MenuActionCallback(@JvmField val target: Any?, @JvmField val kind: Int) : StateListener {

    override fun resume() {
        when (kind) {
            13 -> {
                val fragment = target as EpgFragment
                if (!fragment.isAdded) return
                fragment.childFragmentManager.beginTransaction()
                    .replace(com.albevo.wave_iptv.R.id.epg_drawer_layout, com.albevo.wave_iptv.zalvolin.ZalvoLinFragment(), "zalvolin")
                    .addToBackStack("zalvolin").commit()
            }
            else -> throw IllegalStateException("MenuActionCallback kind $kind")
        }
    }

    override fun pause() {}
}
