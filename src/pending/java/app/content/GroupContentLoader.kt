package app.content

import androidx.leanback.widget.GroupRepository
import com.albevo.wave_iptv.entity.CustomGroupEntryEntity

/** Loads the content referenced by a group's [CustomGroupEntryEntity] rows for one user,
 *  resolving each entry to a [ContentItem]. */
class GroupContentLoader(
    val repository: GroupRepository,
    val groupId: Long,
    val userId: Long,
) {

    /**
     * Builds one item per entry the user owns, keeping the entry order; entries whose content type
     * is unknown or whose content no longer resolves are skipped rather than failing the load.
     */
    suspend fun load(): List<ContentItem> {
        // Entries for other users are dropped here, so the same group id never leaks another
        // user's content.
        val allEntries: List<CustomGroupEntryEntity> =
            repository.customGroupEntryDao.getEntriesForGroup(groupId).filter { it.userId == userId }
        val group = repository.groupDao.findById(groupId)
        // A non-null custom or original group name wins for every item below, so per-item group
        // resolution only runs when the group row is missing or both its names are null.
        val customName: String? = group?.customName ?: group?.originalName
        // Shared across all entries so each group id is resolved at most once per load, including
        // lookups that resolve to null.
        val resolutionCache = mutableMapOf<Long, String?>()
        val results: MutableList<ContentItem> = mutableListOf()
        for (entry in allEntries) {
            // The content id is narrowed with toInt(), so ids above Int.MAX_VALUE wrap and would
            // look up a different row.
            val item: ContentItem? = when (entry.contentType) {
                "SERIE" ->
                    repository.serieDao.findSerieById(entry.contentId.toInt(), userId, entry.playlistId)?.let { serie ->
                        ContentItem(
                            id = serie.id,
                            playlistId = serie.updatedAt,
                            playlistName = repository.playlistDao.playlistOrNull(serie.updatedAt)?.name,
                            title = serie.title ?: serie.name ?: "Serie " + serie.id,
                            subtitle = serie.subtitle,
                            imageUrl = serie.imageUrl ?: serie.fallbackImageUrl,
                            contentType = "SERIE",
                            content = serie,
                            customGroupName = customName
                                ?: repository.resolveGroupName(serie.groupId, serie.groupName, resolutionCache),
                        )
                    }

                "LIVE" ->
                    repository.chaineTVDao.findByPosition(entry.contentId.toInt(), userId, entry.playlistId)?.let { channel ->
                        // Channel's own custom name first, then the name of the group it belongs to
                        val groupName = customName
                            ?: channel.customName?.takeIf { it.isNotBlank() }
                            ?: repository.groupDao.findById(channel.groupId ?: -1L)
                                ?.let { it.customName ?: it.originalName }
                        // For channels a blank custom name is ignored, and a channel with no group
                        // id is looked up as -1, which yields a null name unless such a group
                        // exists.
                        ContentItem(
                            id = channel.channelId,
                            playlistId = channel.position,
                            playlistName = repository.playlistDao.playlistOrNull(channel.position)?.name,
                            title = channel.name ?: channel.customName,
                            subtitle = channel.groupTitle,
                            imageUrl = channel.logoUrl,
                            contentType = "LIVE",
                            content = channel,
                            customGroupName = groupName,
                        )
                    }

                "VOD" ->
                    repository.filmDao.findFilm(entry.contentId.toInt(), userId, entry.playlistId)?.let { film ->
                        ContentItem(
                            id = film.id,
                            playlistId = film.endTime,
                            playlistName = repository.playlistDao.playlistOrNull(film.endTime)?.name,
                            title = film.nom,
                            subtitle = film.subtitle,
                            imageUrl = film.imageUrl ?: film.fallbackImageUrl,
                            contentType = "VOD",
                            content = film,
                            customGroupName = customName
                                ?: repository.resolveGroupName(film.groupId, film.groupName, resolutionCache),
                        )
                    }

                else -> null
            }
            // Null means the referenced content was not found for this user and playlist.
            if (item != null) {
                results += item
            }
        }
        // May be empty when the group has no entries for this user or none of them resolve.
        return results
    }
}
