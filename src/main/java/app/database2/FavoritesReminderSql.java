/*
 * Holds a fixed kind that picks one of thirty delete or update SQL texts for Room's
 * SharedSQLiteStatement. The texts cover group visibility, favorites, parental codes, playlists,
 * EPG sources, sync mappings, reminders and serie progress. Callers bind the ? placeholders in
 * text order, and any kind above 28 or below 0 gets the default serie_progress delete.
 */
package app.database2;

import androidx.room.RoomDatabase;

/**
 * Shared SQL statements for group visibility, favorites, parental codes, playlists, reminders and serie progress;
 * {@code kind} selects the statement.
 */
public final class FavoritesReminderSql extends androidx.room.SharedSQLiteStatement {
    public final int kind;

    public FavoritesReminderSql(RoomDatabase database, int kind) { super(database); this.kind = kind; }

    @Override
    public final String createQuery() {
        switch (kind) {
            case 0: return "DELETE FROM group_visibility WHERE userId = ? AND groupId = ?";
            case 1: return "DELETE FROM group_visibility WHERE userId = ?";
            // Favorites are soft-deleted: rows stay in place, flagged isDeleted and dirty, with
            // updatedAt in epoch milliseconds (seconds from strftime times 1000).
            case 2: return "UPDATE movie_favorites SET isDeleted = 1, dirty = 1, updatedAt = (strftime('%s','now') * 1000) WHERE userId = ? AND playlistId = ? AND movieId = ?";
            case 3: return "UPDATE movie_favorites SET isDeleted = 1, dirty = 1, updatedAt = (strftime('%s','now') * 1000) WHERE userId = ? AND playlistId = ?";
            // Binds pinCode, isActive, then userId. Setting a code also clears the failed-attempt
            // counter, which case 6 raises by one per call and case 7 resets.
            case 4: return "UPDATE parental_codes SET pinCode = ?, isActive = ?, failedAttempts = 0, lastUpdated = CURRENT_TIMESTAMP WHERE userId = ?";
            case 5: return "UPDATE parental_codes SET isActive = ?, lastUpdated = CURRENT_TIMESTAMP WHERE userId = ?";
            case 6: return "UPDATE parental_codes SET failedAttempts = failedAttempts + 1 WHERE userId = ?";
            case 7: return "UPDATE parental_codes SET failedAttempts = 0 WHERE userId = ?";
            // Leaves exactly one active playlist per owner. For owner 7 with playlists 1, 2 and 3
            // and playlistId 2 bound first, playlist 2 gets 1 and the others 0; an id the owner
            // lacks sets all of them to 0.
            case 8: return "UPDATE playlists SET isActive = CASE WHEN playlistId = ? THEN 1 ELSE 0 END WHERE userOwnerId = ?";
            case 9: return "DELETE FROM playlists WHERE playlistId = ?";
            case 10: return "DELETE FROM playlists WHERE userOwnerId = ?";
            case 11: return "UPDATE playlists SET lastUpdateDate = ? WHERE playlistId = ?";
            case 12: return "DELETE FROM playlist_epg_source WHERE sourceId = ?";
            case 13: return "DELETE FROM playlist_epg_source WHERE userId = ? AND playlistId = ?";
            case 14: return "DELETE FROM playlist_sync_mapping WHERE playlistId = ?";
            // Takes no arguments and empties the whole table.
            case 15: return "DELETE FROM playlist_sync_mapping";
            case 16: return "UPDATE reminders SET isActive = 0 WHERE id = ?";
            case 17: return "DELETE FROM reminders WHERE id = ?";
            case 18: return "DELETE FROM reminders WHERE id = ? AND userId = ?";
            case 19: return "DELETE FROM reminders WHERE userId = ?";
            case 20: return "DELETE FROM reminders WHERE userId = ? AND playlistId = ?";
            // Removes only inactive reminders whose scheduledAt is below the bound cutoff; active
            // ones stay whatever their time.
            case 21: return "DELETE FROM reminders WHERE isActive = 0 AND scheduledAt < ?";
            case 22: return "UPDATE reminders SET isActive = ? WHERE id = ? AND userId = ?";
            case 23: return "UPDATE serie_favorites SET isDeleted = 1, dirty = 1, updatedAt = (strftime('%s','now') * 1000) WHERE userId = ? AND playlistId = ? AND serieId = ?";
            case 24: return "UPDATE serie_favorites SET isDeleted = 1, dirty = 1, updatedAt = (strftime('%s','now') * 1000) WHERE userId = ? AND playlistId = ?";
            // Binds season, episode, userId, playlistId, serieId in that order.
            case 25: return "UPDATE serie_progress SET lastSeasonWatched = ?, lastEpisodeWatched = ?, lastWatchedDate = CURRENT_TIMESTAMP WHERE userId = ? AND playlistId = ? AND serieId = ?";
            case 26: return "UPDATE serie_progress SET isWatched = ?, lastWatchedDate = CURRENT_TIMESTAMP WHERE userId = ? AND playlistId = ? AND serieId = ?";
            case 27: return "DELETE FROM serie_progress WHERE userId = ? AND playlistId = ? AND serieId = ?";
            case 28: return "DELETE FROM serie_progress WHERE userId = ?";
            default: return "DELETE FROM serie_progress WHERE userId = ? AND playlistId = ?";
        }
    }
}
