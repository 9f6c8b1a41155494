/*
 * Builds a list of CustomGroupContent for a text query by choosing one DAO path per content type:
 * "SERIE", "LIVE", or any other value, which is treated as films. Each path runs a
 * group-restricted query when groupId is set and a keyword-only query otherwise. Each returned row
 * is mapped with its playlist name, a title fallback chain and a group name. The class is itself a
 * suspend function of a CoroutineScope, and invoke just delegates to search, ignoring the scope.
 */
package app.content

import app.customgroups.CustomGroupRepository as GroupRepository
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.SerieEntity
import kotlinx.coroutines.CoroutineScope

/** Searches IPTV content (movies, series or live channels) for a free-text query,
 *  optionally restricted to a single [groupId]. */
class ContentSearch(
    val query: String,
    val contentType: String,
    val groupId: Long?,
    val repository: GroupRepository,
    val playlistId: Long,
    val limit: Int,
) : suspend (CoroutineScope) -> List<CustomGroupContent> {

    /** Run as a block of withContext, on the IO dispatcher. */
    override suspend fun invoke(scope: CoroutineScope): List<CustomGroupContent> = search()

    /**
     * Trimming and wrapping in % turns the query into a substring pattern, e.g. "  news " becomes
     * "%news%", and a blank query becomes "%%".
     */
    suspend fun search(): List<CustomGroupContent> {
        val pattern = "%${query.trim()}%"
        val results = mutableListOf<CustomGroupContent>()

        when (contentType) {
            "SERIE" -> {
                // The cache of group id to resolved name lives only for this search and is handed
                // to resolveGroupName for every row in this branch.
                val sharedResolutionCache = mutableMapOf<Long, String?>()
                // The group and keyword DAO calls take their arguments in different orders,
                // pattern first versus limit first. filterIsInstance then keeps only SerieEntity
                // rows.
                val series = if (groupId != null) {
                    repository.serieDao.searchSeries(pattern, playlistId, limit, groupId)
                } else {
                    repository.serieDao.findSeriesByKeyword(limit, pattern, playlistId)
                }.filterIsInstance<SerieEntity>()
                // The title falls back from name to nom to "Serie <id>". The row's own playlistId
                // wins over the requested one, and each row costs one playlist lookup for its
                // name.
                for (serie in series) {
                    results += CustomGroupContent(
                        id = serie.id.toLong(),
                        playlistId = serie.playlistId ?: playlistId,
                        playlistName = repository.playlistDao.findById(serie.playlistId ?: playlistId)?.name,
                        title = serie.name ?: serie.nom ?: "Serie " + serie.id,
                        subtitle = serie.genre,
                        posterUrl = serie.cover ?: serie.logoUrl,
                        type = "SERIE",
                        original = serie,
                        groupName = repository.resolveGroupName(serie.groupId, serie.groupe, sharedResolutionCache),
                    )
                }
            }

            "LIVE" -> {
                val sharedResolutionCache = mutableMapOf<Long, String?>()
                val channels = if (groupId != null) {
                    repository.chaineTVDao.listByKeyAndValue(pattern, playlistId, limit, groupId)
                } else {
                    repository.chaineTVDao.listByValueAndKey(limit, pattern, playlistId)
                }.filterIsInstance<ChaineTVEntity>()
                for (channel in channels) {
                    // Group names are looked up once per group id
                    val groupName = channel.groupId?.let { id ->
                        sharedResolutionCache.getOrPut(id) {
                            // Live channels resolve group names inline through the cache rather
                            // than resolveGroupName. The group's customName is preferred over
                            // originalName, and a channel with a null groupId gets a null group
                            // name.
                            repository.groupDao.findById(id)?.let { it.customName ?: it.originalName }
                        }
                    }
                    // The channel title falls back to customName and then to an empty string.
                    // channel.playlistId is used directly, with no fallback to the requested
                    // playlist.
                    results += CustomGroupContent(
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
            }

            else -> {
                // Any contentType other than "SERIE" and "LIVE" searches films and tags the
                // results "VOD". Here the rows are used as returned, with no filterIsInstance
                // step.
                val sharedResolutionCache = mutableMapOf<Long, String?>()
                val films = if (groupId != null) {
                    repository.filmDao.findByNameAndGroup(pattern, playlistId, limit, groupId)
                } else {
                    repository.filmDao.findByCategory(limit, pattern, playlistId)
                }
                for (film in films) {
                    results += CustomGroupContent(
                        id = film.id.toLong(),
                        playlistId = film.playlistId ?: playlistId,
                        playlistName = repository.playlistDao.findById(film.playlistId ?: playlistId)?.name,
                        title = film.name ?: film.title ?: "",
                        subtitle = film.genre,
                        posterUrl = film.imageUrl ?: film.posterUrl,
                        type = "VOD",
                        original = film,
                        groupName = repository.resolveGroupName(film.groupId, film.groupTitle, sharedResolutionCache),
                    )
                }
            }
        }

        // Results keep the DAO's row order, one item per row, so a query with no matches yields an
        // empty list.
        return results
    }
}
