package favorites

import app.epg.PlaybackSettings
import app.util.StateListener
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.R

/**
 * The premium gate's answer for the guide's favourites button ([kind] 15): once access is granted
 * the guide switches to the favourites list (group -1, saved as -999); a refusal leaves it as it
 * is. Kinds not written here throw.
 */
class FavoriteCallback(@JvmField val target: Any?, @JvmField val kind: Int) : StateListener {
    override fun resume() {
        when (kind) {
            15 -> {
                val fragment = target as EpgFragment
                if (!fragment.isAdded) return
                fragment.setSelectedGroupId(-1L)
                fragment.currentGroupName = fragment.getString(R.string.favoris)
                fragment.isCustomGroup = false
                fragment.saveFavoritesFlag(true)
                PlaybackSettings.setLastGroupId(-999L)
                fragment.loadFavoritesWithEpg(fragment.channelGroup, true)
            }
            else -> throw IllegalStateException("FavoriteCallback kind $kind is not written")
        }
    }

    override fun pause() {
        when (kind) {
            15 -> {}
            else -> throw IllegalStateException("FavoriteCallback kind $kind is not written")
        }
    }
}
