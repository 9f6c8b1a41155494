package app.content

import androidx.leanback.widget.i2_2
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.entity.GroupEntity

/**
 * Existence check, order lookup and insert share one transaction on a_3, so they commit or roll
 * back together.
 */
suspend fun i2_2.createCustomGroup(
        type: String,
        name: String,
        userId: Long,
        playlistId: Long,
        isAllPlaylists: Boolean,
        accentColor: String
    ): GroupEntity = (a_3 as AppDatabase).runInTransaction(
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
