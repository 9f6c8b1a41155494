package app.epg

import com.albevo.wave_iptv.EpgFragment
import org.threeten.bp.LocalDate

/**
 * Enregistre le groupe courant, les chaînes et le dernier groupe dans [PlaybackSettings],
 * puis applique la date cible.
 */
internal fun applyTargetDateAction(
    fragment: EpgFragment,
    group: LocalDate,
    channels: List<com.albevo.wave_iptv.ChaineTVEntity>,
) {
    // All three values are stored before applyChannelGroup, so anything it reads from
    // ChannelCache is already current.
    ChannelCache.setCurrentGroup(fragment.currentGroupName)
    ChannelCache.setChannels(channels)
    ChannelCache.setLastSelectedGroupId(fragment.selectedGroupId)
    // Set before applying the group so the apply step sees the flag.
    fragment.updateViewModel = true
    fragment.applyChannelGroup(group)
}
