/*
 * Loads every item of one type for a user across all playlists, optionally narrowed to one group,
 * as CustomGroupContent rows with no size cap. Series and films come from user-scoped DAO queries,
 * while channels come from the full channel list filtered in memory. Each row gets its playlist
 * name from a per-item lookup with no cache, and a group name resolved through a map made once per
 * call.
 */
package app.content

import app.customgroups.CustomGroupRepository as GroupRepository
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.SerieEntity
import kotlinx.coroutines.CoroutineScope

class TypeItemLoader(
    private val type: String,
    private val groupId: Long?,
    private val database: GroupRepository,
    private val userId: Long,
) : suspend (CoroutineScope) -> List<CustomGroupContent> {
    /** Run as a block of withContext, on the IO dispatcher. */
    override suspend fun invoke(scope: CoroutineScope): List<CustomGroupContent> = load()

    suspend fun load(): List<CustomGroupContent> {
        val playlistDao = database.playlistDao
        val result = ArrayList<CustomGroupContent>()

        // Only "SERIE" and "LIVE" are matched, case-sensitively. Any other type string, unknown
        // ones included, loads films tagged "VOD".
        if (type == "SERIE") {
            val groupNameCache = LinkedHashMap<Long, String?>()
            // Both branches load all series of the user; a non-null groupId only filters that list
            // in memory.
            val series = if (groupId != null) {
                database.serieDao.findAllSeries(userId).filterIsInstance<SerieEntity>().filter { it.groupId == groupId }
            } else {
                database.serieDao.findAllSeries(userId).filterIsInstance<SerieEntity>()
            }
            for (serie in series) {
                // A missing playlistId becomes 0L for both the stored value and the name lookup.
                result.add(
                    CustomGroupContent(
                        id = serie.id.toLong(),
                        playlistId = serie.playlistId ?: 0L,
                        playlistName = playlistDao.findById(serie.playlistId ?: 0L)?.name,
                        title = serie.name ?: serie.nom ?: "Serie " + serie.id,
                        subtitle = serie.genre,
                        posterUrl = serie.cover ?: serie.logoUrl,
                        type = "SERIE",
                        original = serie,
                        groupName = GroupRepository.resolveGroupName(database.database, serie.groupId, serie.groupe, groupNameCache),
                    )
                )
            }
        } else if (type == "LIVE") {
            val channelGroupCache = LinkedHashMap<Long, String?>()
            // Ownership is checked here on each entity's userId rather than in the query, and a
            // null groupId keeps every group.
            val channels = database.chaineTVDao.listAll().filterIsInstance<ChaineTVEntity>()
                .filter { it.userId == userId && (groupId == null || it.groupId == groupId) }
            for (c in channels) {
                // Unlike GroupItemLoader, there is no groupTitle fallback here. groupName stays
                // null when the channel has no groupId or no name is found, and getOrPut repeats
                // the lookup for null results on each channel.
                val groupName = c.groupId?.toLong()?.let { rId ->
                    channelGroupCache.getOrPut(rId) {
                        database.groupDao.findById(rId)?.run { customName ?: originalName }
                    }
                }
                result.add(
                    CustomGroupContent(
                        id = c.channelId.toLong(),
                        playlistId = c.playlistId,
                        playlistName = playlistDao.findById(c.playlistId)?.name,
                        title = c.displayName ?: c.getCustomName() ?: "",
                        subtitle = c.groupTitle,
                        posterUrl = c.logoUrl,
                        type = "LIVE",
                        original = c,
                        groupName = groupName,
                    )
                )
            }
        } else {
            val groupNameCache = LinkedHashMap<Long, String?>()
            // A null groupId keeps all of the user's films; otherwise only films whose groupId
            // matches are kept.
            val films = database.filmDao.findForUser(userId).filter { groupId == null || it.groupId == groupId }
            for (film in films) {
                result.add(
                    CustomGroupContent(
                        id = film.id.toLong(),
                        playlistId = film.playlistId ?: 0L,
                        playlistName = playlistDao.findById(film.playlistId ?: 0L)?.name,
                        title = film.name ?: film.title ?: "",
                        subtitle = film.genre,
                        posterUrl = film.imageUrl ?: film.posterUrl,
                        type = "VOD",
                        original = film,
                        groupName = GroupRepository.resolveGroupName(database.database, film.groupId, film.groupTitle, groupNameCache),
                    )
                )
            }
        }
        return result
    }
}
