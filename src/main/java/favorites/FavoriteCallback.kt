package favorites

import app.epg.PlaybackSettings
import app.util.StateListener
import com.albevo.wave_iptv.EpgFragment

/**
 * The premium gate's answer for the guide's favourites button ([kind] 15): once access is granted
 * the guide switches to the favourites list (group -1, saved as -999); a refusal leaves it as it
 * is. Kind 14 is the live player's favourites button: access opens the favourites panel. Kind 17 is the group list's gate for editing (premiumChecked follows the answer), kind 18
 * the close action of the settings' premium-only message. Kinds not written here throw.
 */
class FavoriteCallback(@JvmField val target: Any?, @JvmField val kind: Int) : StateListener, Runnable {
    override fun resume() {
        when (kind) {
            15 -> {
                val fragment = target as EpgFragment
                if (!fragment.isAdded) return
                // As the menu's other entries (EpgActionClickListener action 0): the hub on show gives way to the guide.
                if (fragment.deferDataUpdate) fragment.restoreGridState(false)
                PlaybackSettings.setLastGroupId(-999L)
                fragment.selectGroup(fragment.favoritesGroupId)
            }
            // The live player's favourites button: access granted, the favourites panel opens.
            14 -> (target as app.epg.FavoritesPanelManager).show()
            // The group list's premium gate granted access: editing is allowed from now on.
            17 -> (target as com.albevo.wave_iptv.GroupListFragment).premiumChecked = true
            18 -> run()
            else -> throw IllegalStateException("FavoriteCallback kind $kind is not written")
        }
    }

    override fun pause() {
        when (kind) {
            14, 15 -> {}
            // The group list's premium gate refused: editing stays closed.
            17 -> (target as com.albevo.wave_iptv.GroupListFragment).premiumChecked = false
            18 -> {}
            else -> throw IllegalStateException("FavoriteCallback kind $kind is not written")
        }
    }

    /**
     * Kind 18: the settings' premium-only message was closed; the premium state is read again, so
     * a subscription taken meanwhile unlocks the settings at once.
     */
    override fun run() {
        when (kind) {
            18 -> {
                val fragment = target as com.albevo.wave_iptv.PreferencesFragment
                if (fragment.isAdded) fragment.syncController?.refreshRemotePremium()
            }
            else -> throw IllegalStateException("FavoriteCallback kind $kind is not a Runnable")
        }
    }
}
