package app.content

import androidx.leanback.widget.GroupRepository
import app.remotesync.HashUtils

class TypeItemLoader(
    private val type: String,
    private val groupId: Long?,
    private val database: GroupRepository,
    private val userId: Long,
) {
    suspend operator fun invoke(): List<ContentItem> {
        val playlistDao = database.playlistDao
        val result = ArrayList<ContentItem>()

        // Any type other than SERIE or LIVE, including unknown values, is loaded as VOD.
        if (type == "SERIE") {
            val groupNameCache = LinkedHashMap<Long, String?>()
            val series = if (groupId != null) {
                // With a group id, series and films are fetched with a count argument of 40;
                // without one every item for the user is loaded, with no cap.
                database.seriesDao.findSeriesByPosition(40, userId, groupId)
            } else {
                database.seriesDao.findAllSeries(userId)
            }
            for (serie in series) {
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
        } else if (type == "LIVE") {
            val channelGroupCache = LinkedHashMap<Long, String?>()
            val channels = if (groupId != null) {
                database.channelDao.findUnwatched(userId, groupId)
            } else {
                database.channelDao.findByProvider(userId)
            }
            for (c in channels) {
                // Unlike the group loader, a channel whose group cannot be resolved gets a null
                // groupName rather than its groupTitle.
                val groupName = c.groupId?.toLong()?.let { rId ->
                    channelGroupCache.getOrPut(rId) {
                        database.groupDao.findById(rId)?.run { customName ?: originalName }
                    }
                }
                result.add(
                    ContentItem(
                        dbId = c.id,
                        playlistId = c.playlistId,
                        playlistName = playlistDao.findById(c.playlistId)?.name,
                        name = c.displayName ?: c.getCustomName(),
                        info = c.groupTitle,
                        picture = c.picture,
                        type = "LIVE",
                        details = c,
                        groupName = groupName,
                    )
                )
            }
        } else {
            val groupNameCache = LinkedHashMap<Long, String?>()
            val films = if (groupId != null) {
                database.filmDao.findByNumber(40, userId, groupId)
            } else {
                database.filmDao.findAllForUser(userId)
            }
            for (film in films) {
                result.add(
                    ContentItem(
                        dbId = film.id,
                        playlistId = film.playlistId,
                        playlistName = playlistDao.findById(film.playlistId)?.name,
                        name = film.nom,
                        info = film.info,
                        picture = film.picture ?: film.fallbackPicture,
                        type = "VOD",
                        details = film,
                        groupName = GroupRepository.resolveGroupName(database, film.groupId, film.getGroupTitle(), groupNameCache),
                    )
                )
            }
        }
        return result
    }
}
