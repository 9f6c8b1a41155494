/*
 * Loads up to 4000 items of one group as CustomGroupContent rows, choosing series, live channels
 * or films by the type string. The playlist comes from the stored group, or else from the
 * fallback. Each item gets its playlist name, a title and poster picked from fallback fields, and
 * a group name. Group names go through a map made once per call, so every item in one load shares
 * it.
 */
package app.content

import app.customgroups.CustomGroupRepository as GroupRepository
import com.albevo.wave_iptv.SerieEntity
import kotlinx.coroutines.CoroutineScope

class GroupItemLoader(
    private val database: GroupRepository,
    private val groupId: Long,
    private val fallbackPlaylistId: Long?,
    private val type: String,
    private val userId: Long,
) : suspend (CoroutineScope) -> List<CustomGroupContent> {
    /** Run as a block of withContext, on the IO dispatcher. */
    override suspend fun invoke(scope: CoroutineScope): List<CustomGroupContent> = load()

    suspend fun load(): List<CustomGroupContent> {
        // The group's own playlist wins over fallbackPlaylistId. If the group is missing or has no
        // playlist, and no fallback was given, nothing is loaded.
        val playlistId = database.groupDao.findById(groupId)?.playlistId ?: fallbackPlaylistId
        ?: return emptyList()
        val playlistDao = database.playlistDao
        val result = ArrayList<CustomGroupContent>()

        // Each branch caps the loaded items at 4000
        when (type) {
            "SERIE" -> {
                val groupNameCache = LinkedHashMap<Long, String?>()
                // filterIsInstance runs before take, so only SerieEntity rows count toward the
                // cap. An item's own playlistId wins over the resolved one, and the playlist name
                // is looked up once per item with no cache. A series with id 42 and neither name
                // nor nom gets the title "Serie 42".
                for (serie in database.serieDao.findSeriesByCategory(userId, playlistId, groupId).filterIsInstance<SerieEntity>().take(4000)) {
                    result.add(
                        CustomGroupContent(
                            id = serie.id.toLong(),
                            playlistId = serie.playlistId ?: playlistId,
                            playlistName = playlistDao.findById(serie.playlistId ?: playlistId)?.name,
                            title = serie.name ?: serie.nom ?: "Serie " + serie.id,
                            subtitle = serie.genre,
                            posterUrl = serie.cover ?: serie.logoUrl,
                            type = "SERIE",
                            original = serie,
                            groupName = GroupRepository.resolveGroupName(database.database, serie.groupId, serie.groupe, groupNameCache),
                        )
                    )
                }
                return result
            }

            "LIVE" -> {
                val channelGroupCache = LinkedHashMap<Long, String?>()
                for (chaine in database.chaineTVDao.getChannelsByGroupId(userId, playlistId, groupId).take(4000)) {
                    // getOrPut treats a stored null as absent, so a group id whose lookup gives no
                    // name is queried again for every channel. When the channel has no groupId or
                    // no name is found, its groupTitle is used instead.
                    val groupName = chaine.groupId?.toLong()?.let { rId ->
                        channelGroupCache.getOrPut(rId) {
                            database.groupDao.findById(rId)?.run { customName ?: originalName }
                        }
                    } ?: chaine.groupTitle
                    result.add(
                        CustomGroupContent(
                            id = chaine.channelId.toLong(),
                            playlistId = chaine.playlistId,
                            playlistName = playlistDao.findById(chaine.playlistId)?.name,
                            title = chaine.displayName ?: chaine.getCustomName() ?: "",
                            subtitle = chaine.groupTitle,
                            posterUrl = chaine.logoUrl,
                            type = "LIVE",
                            original = chaine,
                            groupName = groupName,
                        )
                    )
                }
                return result
            }

            "VOD" -> {
                val groupNameCache = LinkedHashMap<Long, String?>()
                // All films of the playlist are loaded and then filtered by group in memory, so
                // the cap counts only films that match.
                for (movie in database.filmDao.findByPlaylist(userId, playlistId).filter { it.groupId == groupId }.take(4000)) {
                    result.add(
                        CustomGroupContent(
                            id = movie.id.toLong(),
                            playlistId = movie.playlistId ?: playlistId,
                            playlistName = playlistDao.findById(movie.playlistId ?: playlistId)?.name,
                            title = movie.name ?: movie.title ?: "",
                            subtitle = movie.genre,
                            posterUrl = movie.imageUrl ?: movie.posterUrl,
                            type = "VOD",
                            original = movie,
                            groupName = GroupRepository.resolveGroupName(database.database, movie.groupId, movie.groupTitle, groupNameCache),
                        )
                    )
                }
                return result
            }

            else -> return emptyList()
        }
    }
}
