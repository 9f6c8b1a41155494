package app.content

import androidx.leanback.widget.i2_2
import com.albevo.wave_iptv.dao.CustomGroupEntryDao
import com.albevo.wave_iptv.dao.GroupDao

/**
 * Gives one summary per group, with two count queries per group, so n groups cost 2n extra
 * queries.
 */
suspend fun i2_2.loadSummaries(
        userId: Long,
        playlistId: Long,
        type: String
    ): ArrayList<CustomGroupSummary> = (b as GroupDao).listForUserByType(userId, playlistId, i2_2.x(type)).mapTo(ArrayList()) { group ->
        CustomGroupSummary(
            group = group,
            entryCount = (c as CustomGroupEntryDao).countForGroup(group.id),
            playlistCount = (c as CustomGroupEntryDao).countForPlaylist(group.id)
        )
    }
