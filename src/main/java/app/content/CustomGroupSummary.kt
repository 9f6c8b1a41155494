/*
 * Pairs a group entity with its number of entries and its number of playlists.
 */
package app.content

import com.albevo.wave_iptv.entity.GroupEntity

data class CustomGroupSummary(
    val group: GroupEntity,
    val entryCount: Int,
    val playlistCount: Int
)
