/*
 * One OnKeyListener class serves three EpgFragment views, chosen by type. Each branch turns D-pad
 * presses into focus moves between the channel list, the given button and the guide. It returns
 * true when the key is consumed.
 */
package app.epg

import android.view.KeyEvent
import android.view.View
import android.widget.Button
import com.albevo.wave_iptv.EpgFragment

/**
 * Écouteurs `View.OnKeyListener` de [EpgFragment].
 *
 * `0` — gauche : liste des chaînes, droite : bouton ; touches consommées quand le menu est visible.
 * `1` — gauche : bouton, bloquée quand le menu est visible.
 * `2` — navigation DPAD après [EpgFragment.handleDpadKey].
 */
internal class EpgKeyListener2(
    private val epgFragment: EpgFragment,
    private val button: Button?,
    val type: Int,
) : View.OnKeyListener {
    override fun onKey(v: View?, keyCode: Int, event: KeyEvent): Boolean {
        when (type) {
        0 -> {
            if (event.action != KeyEvent.ACTION_DOWN) return false
            // While the menu is visible, every key-down is swallowed without moving focus.
            if (epgFragment.isMenuVisible) return true
            when (keyCode) {
                KeyEvent.KEYCODE_DPAD_LEFT -> epgFragment.requestChannelsFocus()
                KeyEvent.KEYCODE_DPAD_RIGHT -> button?.requestFocus()
                else -> return false
            }
            return true
        }
        1 -> {
            // This branch reaches the final return false even after moving focus, so the view's
            // default LEFT handling still runs. Only LEFT while the menu is visible is consumed.
            if (event.action == KeyEvent.ACTION_DOWN) {
                when (keyCode) {
                    KeyEvent.KEYCODE_DPAD_LEFT -> {
                        if (epgFragment.isMenuVisible) return true
                        button?.requestFocus()
                    }
                }
            }
        }
        else -> {
            // handleDpadKey sees every event, key-up included, before the action filter below.
            if (epgFragment.handleDpadKey(keyCode, event)) {
                return true
            }

            // Autres touches directionnelles
            if (event.action != KeyEvent.ACTION_DOWN) return false
            when (keyCode) {
                KeyEvent.KEYCODE_DPAD_LEFT -> epgFragment.requestChannelsFocus()
                KeyEvent.KEYCODE_DPAD_RIGHT -> button?.requestFocus()
                // In grid mode DOWN goes to the channel recycler, otherwise to the active list
                // view. A null target is skipped, but the key is still consumed.
                KeyEvent.KEYCODE_DPAD_DOWN ->
                    (if (epgFragment.viewMode == ViewMode.GRID) epgFragment.channelRecycler else epgFragment.activeListView())?.requestFocus()
                // UP is consumed without moving focus, so the default upward focus search does not
                // run.
                KeyEvent.KEYCODE_DPAD_UP -> return true
                else -> return false
            }
            return true
        }
        }
        return false
    }
}
