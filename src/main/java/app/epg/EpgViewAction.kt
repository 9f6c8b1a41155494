package app.epg

import com.albevo.wave_iptv.EpgFragment

/**
 * A delayed view step of the guide, posted by its focus and load tasks; [kind] tells which:
 * 2 focus the integrated menu once it is laid out, 3 and 7 put focus back on the current
 * channel, 19 close the menu when focus has left it, 27 redraw the guide rows.
 */
class EpgViewAction(private val fragment: EpgFragment, private val kind: Int) : Runnable {
    override fun run() {
        if (!fragment.isAdded) return
        when (kind) {
            2 -> if (fragment.findFocusableMenuView()?.requestFocus() != true) fragment.scheduleFocusRetry(0)
            3, 7 -> fragment.restoreFocusToChannel()
            19 -> {
                fragment.channelBinder = null
                if (!fragment.hasMenuFocus()) fragment.hideMenu()
            }
            27 -> fragment.refreshSchedule()
            else -> throw IllegalArgumentException("EpgViewAction kind $kind")
        }
    }
}
