package app.content

import androidx.leanback.widget.GroupRepository
import app.remotesync.HashUtils

class GroupItemLoader(
    private val database: GroupRepository,
    private val groupId: Long,
    private val fallbackPlaylistId: Long?,
    private val type: String,
    private val userId: Long,
) {
    suspend operator fun invoke(): List<ContentItem> {
        // The group's own playlist wins over the fallback; if neither exists no items are loaded.
        val playlistId = database.groupDao.findById(groupId)?.playlistId ?: fallbackPlaylistId
        ?: return emptyList()
        val playlistDao = database.playlistDao
        val result = ArrayList<ContentItem>()

        // Each branch caps the loaded items at 4000
        when (type) {
            "SERIE" -> {
                // Maps a group id to its resolved name so repeated group ids hit the database once
                // per call.
                val groupNameCache = LinkedHashMap<Long, String?>()
                for (serie in database.seriesDao.getSeriesByGroupId(userId, playlistId, groupId).take(4000)) {
                    result.add(
                        ContentItem(
                            dbId = serie.id,
                            playlistId = serie.updatedAt,
                            playlistName = playlistDao.findById(serie.updatedAt)?.name,
                            name = serie.displayName ?: serie.name ?: HashUtils.concat(serie.id, "Serie "),
                            info = serie.info,
                            picture = serie.picture ?: serie.fallbackPicture,
                            type = "SERIE",
                            details = serie,
                            groupName = GroupRepository.resolveGroupName(database, serie.groupId, serie.groupTitle, groupNameCache),
                        )
                    )
                }
                return result
            }

            "LIVE" -> {
                val channelGroupCache = LinkedHashMap<Long, String?>()
                for (chaine in database.channelDao.getChannelsByGroupId(userId, playlistId, groupId).take(4000)) {
                    // Channel groupId is converted to Long first; a stored group with neither
                    // custom nor original name, or a missing group, falls back to groupTitle.
                    val groupName = chaine.groupId?.toLong()?.let { rId ->
                        channelGroupCache.getOrPut(rId) {
                            database.groupDao.findById(rId)?.run { customName ?: originalName }
                        }
                    } ?: chaine.groupTitle
                    result.add(
                        ContentItem(
                            dbId = chaine.id,
                            playlistId = chaine.playlistId,
                            playlistName = playlistDao.findById(chaine.playlistId)?.name,
                            name = chaine.displayName ?: chaine.getCustomName(),
                            info = chaine.groupTitle,
                            picture = chaine.picture,
                            type = "LIVE",
                            details = chaine,
                            groupName = groupName,
                        )
                    )
                }
                return result
            }

            "VOD" -> {
                val groupNameCache = LinkedHashMap<Long, String?>()
                for (movie in database.filmDao.getFilmsByGroupId(userId, playlistId, groupId).take(4000)) {
                    result.add(
                        ContentItem(
                            dbId = movie.id,
                            playlistId = movie.playlistId,
                            playlistName = playlistDao.findById(movie.playlistId)?.name,
                            name = movie.nom,
                            info = movie.info,
                            picture = movie.picture ?: movie.fallbackPicture,
                            type = "VOD",
                            details = movie,
                            groupName = GroupRepository.resolveGroupName(database, movie.groupId, movie.getGroupTitle(), groupNameCache),
                        )
                    )
                }
                return result
            }

            else -> return emptyList()
        }
    }
}
