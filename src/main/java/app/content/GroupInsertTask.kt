package app.content

import app.customgroups.CustomGroupRepository
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.entity.GroupEntity

/**
 * Existence check, order lookup and insert share one transaction on database, so they commit or roll
 * back together.
 */
suspend fun CustomGroupRepository.createCustomGroup(
        type: String,
        name: String,
        userId: Long,
        playlistId: Long,
        isAllPlaylists: Boolean,
        accentColor: String
    ): GroupEntity = (database as AppDatabase).runInTransaction(
        CreateCustomGroupTask(
            repository = this,
            rawType = type,
            groupName = name,
            userId = userId,
            playlistId = playlistId,
            allPlaylists = isAllPlaylists,
            accentColor = accentColor
        )
    )
