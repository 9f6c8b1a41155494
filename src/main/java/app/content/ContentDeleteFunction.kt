/*
 * Deletes one kind of content for a user and playlist. For channels, movies and series, it removes
 * per-item state such as favourites, progress, history, continue-watching entries and content
 * hashes, then the catalogue rows, then group data. Any other kind clears EPG data instead. DAO
 * calls go through manager.getDatabase(). The manager helpers and raw SQL run on the database
 * handle passed in by the caller.
 */
package app.content

import androidx.sqlite.db.SupportSQLiteDatabase

// kind selects what is removed: 0 channels, 1 movies, 2 series, anything else EPG data.
class ContentDeleteFunction(private val manager: StorageManager, private val kind: Int) : (SupportSQLiteDatabase, Long, Long) -> Unit {
    /**
     * DAO calls take userId and playlistId in differing orders (some user first, some playlist
     * first), so each call must keep its argument order as written.
     */
    override fun invoke(p1: SupportSQLiteDatabase, userId: Long, playlistId: Long) {
        when (kind) {
            0 -> {
                val db = manager.getDatabase()
                db.chaineFavoriteDao().deleteAllForPlaylist(userId, playlistId)
                // Channel history and continue-watching rows are matched by the LIVE tag, and the
                // group data below uses LIVE too.
                val selection = listOf("LIVE")
                manager.markHistoryDeleted(p1, userId, playlistId, selection)
                manager.deleteContinueWatching(p1, userId, playlistId, selection)
                db.customGroupEntryDao().countByKey(playlistId, userId, "LIVE")
                db.contentHashDao().deleteByKey(playlistId, userId, "channel")
                db.reminderDao().deleteForPlaylist(userId, playlistId)
                db.epgManualChannelMapDao().deleteForUser(playlistId, userId)
                db.epgChannelSourceOverrideDao().deleteForUser(userId, playlistId)
                db.chaineTVDao().deleteByPair(userId, playlistId)
                manager.deleteGroupData(p1, userId, playlistId, "LIVE")
            }
            1 -> {
                val db = manager.getDatabase()
                db.movieFavoriteDao().deleteForUser(userId, playlistId)
                db.filmProgressDao().deleteForSerie(userId, playlistId)
                // Movies use MOVIE for history and continue-watching, but VOD as the key for the
                // custom-group calls and film as the hash key.
                val selection = listOf("MOVIE")
                manager.markHistoryDeleted(p1, userId, playlistId, selection)
                manager.deleteContinueWatching(p1, userId, playlistId, selection)
                db.customGroupEntryDao().countByKey(playlistId, userId, "VOD")
                db.contentHashDao().deleteByKey(playlistId, userId, "film")
                db.filmDao().deleteForPlaylist(userId, playlistId)
                manager.deleteGroupData(p1, userId, playlistId, "VOD")
            }
            2 -> {
                val db = manager.getDatabase()
                db.serieFavoriteDao().deleteForUser(userId, playlistId)
                db.serieProgressDao().deleteForUser(userId, playlistId)
                db.episodeProgressDao().deleteForSerie(userId, playlistId)
                // Series clear both SERIE and EPISODE history and continue-watching entries. The
                // group key is SERIE alone.
                val selection = listOf("SERIE", "EPISODE")
                manager.markHistoryDeleted(p1, userId, playlistId, selection)
                manager.deleteContinueWatching(p1, userId, playlistId, selection)
                db.customGroupEntryDao().countByKey(playlistId, userId, "SERIE")
                db.contentHashDao().deleteByKey(playlistId, userId, "serie")
                db.episodeDao().deleteForPlaylist(userId, playlistId)
                db.serieDao().deleteSeries(userId, playlistId)
                manager.deleteGroupData(p1, userId, playlistId, "SERIE")
            }
            else -> {
                // This branch is scoped by playlist only, and userId plays no part in it.
                val args = arrayOf<Any?>(playlistId)
                manager.getDatabase().epgDao().deleteByPlaylistId(playlistId)
                // The staging table is cleared with raw SQL on p1, with playlistId bound to the
                // single placeholder.
                p1.execSQL("DELETE FROM epg_staging WHERE playlistId = ?", args)
                manager.clearEpgCache()
            }
        }
    }
}
