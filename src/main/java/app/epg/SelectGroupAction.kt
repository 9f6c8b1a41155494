/*
 * Builds the callback that, once given the full and filtered group lists, switches the EPG to the
 * chosen group. The favourites entry is recognised by defaultChannelId; it sets the favourites
 * flag and loads favourites with their EPG. Any other id is looked up in allGroups first, then in
 * filteredGroups. A found group's selection is stored on the fragment, in ChannelCache and in the
 * session before its channels load, and an id in neither list does nothing.
 */
package app.epg

import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.R
import com.albevo.wave_iptv.entity.GroupEntity
import org.threeten.bp.LocalDate

/**
 * Gère la sélection d'un groupe (favoris ou groupe live) et lance le chargement EPG
 * correspondant.
 */
internal fun selectGroupAction(
    groupId: Long,
    playlistId: Long,
    fragment: EpgFragment,
    customDate: LocalDate,
): (List<GroupEntity>, List<GroupEntity>) -> Unit = { allGroups, filteredGroups ->
    val isSpecialGroup = groupId == fragment.defaultChannelId

    val selectedGroup = if (isSpecialGroup) {
        null
    } else {
        allGroups.find { it.id.toLong() == groupId }
            ?: filteredGroups.find { it.id.toLong() == groupId }
    }

    if (isSpecialGroup) {
        // Groupe des favoris
        fragment.epgRefreshPending = true
        fragment.saveFavoritesFlag(true)
        // Favourites record -1 as the selected group id, not defaultChannelId.
        fragment.setSelectedGroupId(-1L)
        fragment.currentGroupName = fragment.getString(R.string.favoris)
        fragment.customGroup = false

        fragment.refreshGroupSelection(
            parentGroupId = fragment.defaultChannelId,
            isSpecialGroup = false,
        )
        fragment.loadFavoritesWithEpg(customDate = customDate, epgRefreshPending = true)
    } else if (selectedGroup != null) {
        // Groupe live normal
        fragment.setSelectedGroupId(selectedGroup.id.toLong())
        // A custom name, when present, is shown instead of the original name.
        fragment.currentGroupName =
            selectedGroup.customName ?: selectedGroup.originalName
        fragment.customGroup = selectedGroup.isCustom
        fragment.epgRefreshPending = false
        fragment.saveFavoritesFlag(false)

        // A failure to store into ChannelCache is swallowed, so the session save and channel
        // loading below still run.
        try {
            ChannelCache.setLastSelectedGroupId(selectedGroup.id.toLong())
        } catch (e: Exception) {
            // ignore
        }

        fragment.sessionManager.saveLastLiveGroupId(
            playlistId,
            selectedGroup.id.toLong(),
        )

        fragment.selectChannelGroup(selectedGroup.id.toLong())
        fragment.refreshGroupSelection(
            parentGroupId = selectedGroup.id.toLong(),
            isSpecialGroup = true,
        )
        fragment.restoreChannelSelection(
            groupId = selectedGroup.id.toLong(),
            playlistId = playlistId,
            callerMethod = "preparePreloadTargetPlaylistIfNeeded",
        )
        fragment.loadChannelsForGroup(
            groupId = selectedGroup.id.toLong(),
            type = playlistId,
            customDate = customDate,
        )
    }
}
