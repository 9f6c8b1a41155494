package app.content

import android.os.SystemClock

/**
 * The body of GroupDaoImpl.deletePlaylist, run inside one Room transaction: the playlist's rows
 * of the small tables (manual cleanup), then its channels, films, series, episodes and guide data
 * (heavy content), then the playlist row itself. The timings go into the one-element arrays; when
 * the deleted playlist was the active one, the user's next playlist (by display order) goes into
 * [nextActiveId], which keeps -1 when the user has none left.
 */
class PlaylistDeleteTransaction(
    private val dao: GroupDaoImpl,
    private val userId: Long,
    private val playlistId: Long,
    private val manualCleanupMs: LongArray,
    private val heavyContentDeleteMs: LongArray,
    private val activePlaylistId: Long,
    private val nextActiveId: LongArray,
    private val playlistDeleteMs: LongArray,
) : Runnable {

    override fun run() {
        val db = dao.database.openHelper.writableDatabase
        val args = arrayOf<Any>(playlistId)

        var start = SystemClock.elapsedRealtime()
        for (table in SMALL_TABLES) db.execSQL("DELETE FROM `$table` WHERE playlistId = ?", args)
        manualCleanupMs[0] = SystemClock.elapsedRealtime() - start

        start = SystemClock.elapsedRealtime()
        for (table in CONTENT_TABLES) db.execSQL("DELETE FROM `$table` WHERE playlistId = ?", args)
        heavyContentDeleteMs[0] = SystemClock.elapsedRealtime() - start

        start = SystemClock.elapsedRealtime()
        db.execSQL("DELETE FROM `playlists` WHERE playlistId = ?", args)
        playlistDeleteMs[0] = SystemClock.elapsedRealtime() - start

        if (playlistId == activePlaylistId) {
            db.query(
                "SELECT playlistId FROM `playlists` WHERE userOwnerId = ? AND playlistId != ? ORDER BY displayOrder ASC, playlistId ASC LIMIT 1",
                arrayOf<Any>(userId, playlistId)
            ).use { cursor ->
                if (cursor.moveToFirst()) nextActiveId[0] = cursor.getLong(0)
            }
        }
    }

    companion object {
        /** Per-playlist settings, marks and progress. */
        val SMALL_TABLES = listOf(
            "groups", "group_locks", "custom_group_entries", "chaine_favorites", "movie_favorites",
            "serie_favorites", "continue_watching", "watch_history", "film_progress", "serie_progress",
            "episode_progress", "reminders", "playlist_epg_source", "playlist_sync_mapping",
            "epg_channel_source_override", "epg_manual_channel_map",
        )

        /** The bulk of a playlist: its catalogue and guide. */
        val CONTENT_TABLES = listOf("chaines_tv", "films", "series", "episodes", "epg")
    }
}
