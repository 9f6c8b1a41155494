package app.content

import androidx.leanback.widget.GroupRepository

/** Searches IPTV content (movies, series or live channels) for a free-text query,
 *  optionally restricted to a single [groupId]. */
class ContentSearch(
    val query: String,
    val contentType: String,
    val groupId: Long?,
    val repository: GroupRepository,
    val playlistId: Long,
    val limit: Int,
) {

    /**
     * Each branch keeps its own name cache and returns at most limit rows from the DAO, in the
     * DAO's order.
     */
    suspend fun search(): List<ContentItem> {
        // The trimmed query is wrapped in SQL LIKE wildcards, so "  news " matches any title
        // containing "news"; an empty query matches every row up to the limit.
        val pattern = "%${query.trim()}%"
        val results = mutableListOf<ContentItem>()

        // Any content type other than "SERIE" or "LIVE", including an unknown one, falls through
        // to the movie search and produces "VOD" items.
        when (contentType) {
            "SERIE" -> {
                val sharedResolutionCache = mutableMapOf<Long, String?>()
                // With a group id the search is confined to that group; without one it spans the
                // whole playlist.
                val series = if (groupId != null) {
                    repository.serieDao.searchSeries(pattern, playlistId, limit, groupId)
                } else {
                    repository.serieDao.findSeriesByKeyword(limit, pattern, playlistId)
                }
                for (serie in series) {
                    results += ContentItem(
                        id = serie.id,
                        playlistId = serie.updatedAt,
                        playlistName = repository.playlistDao.playlistOrNull(serie.updatedAt)?.name,
                        title = serie.title ?: serie.name ?: "Serie " + serie.id,
                        subtitle = serie.subtitle,
                        imageUrl = serie.imageUrl ?: serie.fallbackImageUrl,
                        contentType = "SERIE",
                        content = serie,
                        customGroupName = repository.resolveGroupName(serie.groupId, serie.groupName, sharedResolutionCache),
                    )
                }
            }

            "LIVE" -> {
                val sharedResolutionCache = mutableMapOf<Long, String?>()
                val channels = if (groupId != null) {
                    repository.chaineTVDao.findMatching(pattern, playlistId, limit, groupId)
                } else {
                    repository.chaineTVDao.findByTypeAndName(limit, pattern, playlistId)
                }
                // Channels with no group id get a null group name instead of a lookup.
                for (channel in channels) {
                    // Group names are looked up once per group id
                    val groupName = channel.groupId?.let { id ->
                        sharedResolutionCache.getOrPut(id) {
                            // A missing group is cached as null too, so it is not queried again
                            // for later channels.
                            repository.groupDao.findById(id)?.let { it.customName ?: it.originalName }
                        }
                    }
                    results += ContentItem(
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
            }

            else -> {
                val sharedResolutionCache = mutableMapOf<Long, String?>()
                val films = if (groupId != null) {
                    repository.filmDao.findByNameAndGroup(pattern, playlistId, limit, groupId)
                } else {
                    repository.filmDao.findByCategory(limit, pattern, playlistId)
                }
                for (film in films) {
                    results += ContentItem(
                        id = film.id,
                        playlistId = film.endTime,
                        playlistName = repository.playlistDao.playlistOrNull(film.endTime)?.name,
                        title = film.nom,
                        subtitle = film.subtitle,
                        imageUrl = film.imageUrl ?: film.fallbackImageUrl,
                        contentType = "VOD",
                        content = film,
                        customGroupName = repository.resolveGroupName(film.groupId, film.groupName, sharedResolutionCache),
                    )
                }
            }
        }

        return results
    }
}
