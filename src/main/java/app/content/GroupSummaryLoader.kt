/*
 * Builds a summary for each custom group of one type, with its entry and playlist counts.
 */
package app.content

import app.customgroups.CustomGroupRepository
import com.albevo.wave_iptv.dao.CustomGroupEntryDao
import com.albevo.wave_iptv.dao.GroupDao

/**
 * Each group costs two count queries, so ten groups issue twenty queries after the list query.
 */
suspend fun CustomGroupRepository.loadSummaries(
        userId: Long,
        playlistId: Long,
        type: String
    ): ArrayList<CustomGroupSummary> = (groupDao as GroupDao).listForUserByType(userId, playlistId, CustomGroupRepository.normalizeType(type)).mapTo(ArrayList()) { group ->
        CustomGroupSummary(
            group = group,
            entryCount = (customGroupEntryDao as CustomGroupEntryDao).countForGroup(group.id),
            playlistCount = (customGroupEntryDao as CustomGroupEntryDao).countForPlaylist(group.id)
        )
    }
