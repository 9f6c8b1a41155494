/*
 * Stores the given channels, current group name and selected group id in ChannelCache, restores
 * the channel selection for that group and playlist, then marks channels requested and asks for
 * the guide of the given date.
 */
package app.epg

import com.albevo.wave_iptv.EpgFragment
import org.threeten.bp.LocalDate

internal fun EpgFragment.applyChannelsCoroutine(
    items: List<com.albevo.wave_iptv.ChaineTVEntity>,
    playlistId: Long,
    groupId: LocalDate
) {
    ChannelCache.setCurrentGroup(currentGroupName)
    ChannelCache.setChannels(items)
    ChannelCache.setLastSelectedGroupId(selectedGroupId)
    restoreChannelSelection(
        selectedGroupId,
        playlistId,
        "loadChannelsForGroup"
    )
    channelsRequested = true
    requestingProgramGuideFor(groupId)
    return
}
