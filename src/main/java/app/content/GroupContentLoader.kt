/*
 * Resolves one custom group's saved entries into displayable CustomGroupContent for a single user.
 * It loads every entry of the group, keeps only those owned by userId, and then fetches each
 * referenced series, channel or film by id, user and playlist, in entry order. When the group has
 * a name, that name labels every item; otherwise each item's own group name is looked up. Entries
 * whose content lookup returns null, or whose type is not one of the three handled, are skipped.
 */
package app.content

import app.customgroups.CustomGroupRepository as GroupRepository
import com.albevo.wave_iptv.entity.CustomGroupEntryEntity

/** Loads the content referenced by a group's [CustomGroupEntryEntity] rows for one user,
 *  resolving each entry to a [CustomGroupContent]. */
class GroupContentLoader(
    val repository: GroupRepository,
    val groupId: Long,
    val userId: Long,
) {

    suspend fun load(): List<CustomGroupContent> {
        // Filtering by user happens in memory, after all of the group's entries have been loaded.
        val allEntries: List<CustomGroupEntryEntity> =
            repository.customGroupEntryDao.listForGroup(groupId).filter { it.userId == userId }
        val group = repository.groupDao.findById(groupId)
        // The group's custom name is preferred over its original name. This is null only when the
        // group row is missing or both names are null, and only then do items fall back to their
        // own group names.
        val customName: String? = group?.customName ?: group?.originalName
        // One cache is shared across all entries of this load and is passed to resolveGroupName
        // for series and films.
        val resolutionCache = mutableMapOf<Long, String?>()
        val results: MutableList<CustomGroupContent> = mutableListOf()
        for (entry in allEntries) {
            // contentId is narrowed to Int for the lookups. The type strings are "SERIE", "LIVE"
            // and "VOD"; any other value yields null.
            val item: CustomGroupContent? = when (entry.contentType) {
                "SERIE" ->
                    repository.serieDao.findSerieById(entry.contentId.toInt(), userId, entry.playlistId)?.let { serie ->
                        CustomGroupContent(
                            id = serie.id.toLong(),
                            playlistId = serie.playlistId ?: entry.playlistId,
                            playlistName = repository.playlistDao.findById(serie.playlistId ?: entry.playlistId)?.name,
                            title = serie.name ?: serie.nom ?: "Serie " + serie.id,
                            subtitle = serie.genre,
                            posterUrl = serie.cover ?: serie.logoUrl,
                            type = "SERIE",
                            original = serie,
                            groupName = customName
                                ?: repository.resolveGroupName(serie.groupId, serie.groupe, resolutionCache),
                        )
                    }

                "LIVE" ->
                    repository.chaineTVDao.findByNumberAndIds(entry.contentId.toInt(), userId, entry.playlistId)?.let { channel ->
                        // Channel's own custom name first, then the name of the group it belongs to
                        val groupName = customName
                            ?: channel.customName?.takeIf { it.isNotBlank() }
                            ?: repository.groupDao.findById(channel.groupId ?: -1L)
                                ?.let { it.customName ?: it.originalName }
                        // For channels, the label order is the group's name, then the channel's
                        // non-blank customName, then the name of the channel's own group. A null
                        // groupId is passed to findById as -1L, and this path does not use the
                        // cache.
                        CustomGroupContent(
                            id = channel.channelId.toLong(),
                            playlistId = channel.playlistId,
                            playlistName = repository.playlistDao.findById(channel.playlistId)?.name,
                            title = channel.name ?: channel.customName ?: "",
                            subtitle = channel.groupTitle,
                            posterUrl = channel.logoUrl,
                            type = "LIVE",
                            original = channel,
                            groupName = groupName,
                        )
                    }

                "VOD" ->
                    repository.filmDao.findFilm(entry.contentId.toInt(), userId, entry.playlistId)?.let { film ->
                        CustomGroupContent(
                            id = film.id.toLong(),
                            playlistId = film.playlistId ?: entry.playlistId,
                            playlistName = repository.playlistDao.findById(film.playlistId ?: entry.playlistId)?.name,
                            title = film.name ?: film.title ?: "",
                            subtitle = film.genre,
                            posterUrl = film.imageUrl ?: film.posterUrl,
                            type = "VOD",
                            original = film,
                            groupName = customName
                                ?: repository.resolveGroupName(film.groupId, film.groupTitle, resolutionCache),
                        )
                    }

                else -> null
            }
            // Null items are dropped, so the result can be shorter than the filtered entry list.
            if (item != null) {
                results += item
            }
        }
        // Items appear in the same order as the entries returned by listForGroup.
        return results
    }
}
