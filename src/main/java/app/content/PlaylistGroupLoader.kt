/*
 * Builds the standard groups of one type, for a single playlist or every playlist of the user,
 * each with its item count and playlist name. Groups that are custom, hidden, owned by another
 * user or empty are left out.
 */
package app.content

import app.customgroups.CustomGroupRepository as GroupRepository

class PlaylistGroupLoader(
    private val database: GroupRepository,
    private val userId: Long,
    private val singlePlaylistId: Long?,
    private val type: String,
) {
    suspend operator fun invoke(): List<StandardGroup> {
        // With a single id, that playlist is used even if findById finds nothing, and its name is
        // then null.
        val playlists: List<Pair<Long, String?>> = if (singlePlaylistId != null) {
            listOf(singlePlaylistId to database.playlistDao.findById(singlePlaylistId)?.name)
        } else {
            val list = database.playlistDao.listByUser(userId)
            if (list.isEmpty()) {
                emptyList()
            } else {
                list.map { it.playlistId to it.name }
            }
        }

        val result = ArrayList<StandardGroup>()
        for ((pid, pname) in playlists) {
            val groups = database.groupDao.listByType(pid, type)
                .filter { !it.isCustom && it.isVisible }
                .filter { it.userId == null || it.userId == userId }
            for (entity in groups) {
                // VOD counts by loading every film of the playlist again for each group. An
                // unknown type counts 0, so it yields no groups.
                val count = when (type) {
                    "VOD" -> database.filmDao.findByPlaylist(userId, pid).count { it.groupId == entity.id }
                    "LIVE" -> database.chaineTVDao.getChannelsByGroupId(userId, pid, entity.id).size
                    "SERIE" -> database.serieDao.countSeriesByCategory(userId, pid, entity.id)
                    else -> 0
                }
                if (count > 0) {
                    // The name falls back from customName to originalName to categoryId, then to
                    // an empty string.
                    result.add(
                        StandardGroup(
                            id = entity.id,
                            name = entity.customName ?: entity.originalName ?: entity.categoryId ?: "",
                            count = count,
                            playlistId = pid,
                            playlistName = pname,
                        )
                    )
                }
            }
        }
        return result
    }
}
