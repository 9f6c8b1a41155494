/*
 * Maps a fixed kind to one of thirty SQL texts that Room's SharedSQLiteStatement compiles and
 * reuses. The texts delete or update EPG channel overrides, manual channel maps, episode and film
 * progress, groups and group locks. Callers bind the ? placeholders in the order they appear in
 * the chosen text. Any kind outside 0 to 28, including a negative one, gets the default
 * group_locks delete.
 */
package app.database2;

import androidx.room.RoomDatabase;

/**
 * Shared SQL statements for EPG overrides, episode/film progress and groups; {@code kind} selects the statement.
 */
public final class EpgAndGroupSql extends androidx.room.SharedSQLiteStatement {
    /**
     * Final, so createQuery always returns the same text for one instance.
     */
    public final int kind;

    public EpgAndGroupSql(RoomDatabase database, int kind) { super(database); this.kind = kind; }

    @Override
    public final String createQuery() {
        switch (kind) {
            case 0: return "DELETE FROM epg_channel_source_override WHERE userId = ? AND playlistId = ? AND localChannelId = ?";
            case 1: return "DELETE FROM epg_channel_source_override WHERE userId = ? AND playlistId = ?";
            // Takes four arguments: userId and playlistId for the outer filter, then the same pair
            // again for the subquery. Only overrides that point at a source no longer attached to
            // that playlist are removed.
            case 2: return "DELETE FROM epg_channel_source_override WHERE userId = ? AND playlistId = ? AND preferredSourceId NOT IN (SELECT sourceId FROM playlist_epg_source WHERE userId = ? AND playlistId = ?)";
            // The correlated NOT EXISTS drops overrides whose localChannelId has no matching
            // chaines_tv row for the same user and playlist; only two arguments are bound.
            case 3: return "DELETE FROM epg_channel_source_override WHERE userId = ? AND playlistId = ? AND NOT EXISTS (SELECT 1 FROM chaines_tv c WHERE c.id = epg_channel_source_override.localChannelId AND c.userId = epg_channel_source_override.userId AND c.playlistId = epg_channel_source_override.playlistId)";
            case 4: return "DELETE FROM epg_manual_channel_map WHERE userId = ? AND playlistId = ?";
            case 5: return "DELETE FROM epg_manual_channel_map WHERE userId = ? AND playlistId = ? AND localChannelId = ?";
            case 6: return "DELETE FROM epg_manual_channel_map WHERE userId = ? AND playlistId = ? AND localChannelId = ? AND sourceId = ?";
            case 7: return "DELETE FROM epg_manual_channel_map WHERE sourceId = ?";
            case 8: return "DELETE FROM epg_manual_channel_map WHERE userId = ? AND playlistId = ? AND sourceId NOT IN (SELECT sourceId FROM playlist_epg_source WHERE userId = ? AND playlistId = ?)";
            case 9: return "DELETE FROM epg_manual_channel_map WHERE userId = ? AND playlistId = ? AND NOT EXISTS (SELECT 1 FROM chaines_tv c WHERE c.id = epg_manual_channel_map.localChannelId AND c.userId = epg_manual_channel_map.userId AND c.playlistId = epg_manual_channel_map.playlistId)";
            // updatedAt is kept in epoch milliseconds: strftime('%s','now') yields seconds, so 12
            // seconds becomes 12000. Setting isDeleted = 0 revives a soft-deleted row.
            case 10: return "UPDATE episode_progress SET progress = ?, lastWatchedDate = CURRENT_TIMESTAMP, updatedAt = (strftime('%s','now') * 1000), dirty = 1, isDeleted = 0 WHERE userId = ? AND playlistId = ? AND episodeId = ?";
            case 11: return "UPDATE episode_progress SET isWatched = ?, lastWatchedDate = CURRENT_TIMESTAMP, updatedAt = (strftime('%s','now') * 1000), dirty = 1, isDeleted = 0 WHERE userId = ? AND playlistId = ? AND episodeId = ?";
            case 12: return "UPDATE episode_progress SET isDeleted = 1, dirty = 1, updatedAt = ? WHERE userId = ? AND playlistId = ? AND episodeId = ?";
            case 13: return "UPDATE episode_progress SET isDeleted = 1, dirty = 1, updatedAt = (strftime('%s','now') * 1000) WHERE userId = ?";
            case 14: return "UPDATE episode_progress SET isDeleted = 1, dirty = 1, updatedAt = (strftime('%s','now') * 1000) WHERE userId = ? AND playlistId = ?";
            // Film progress writes set neither dirty nor updatedAt, and the film deletes below
            // remove rows outright instead of flagging them.
            case 15: return "UPDATE film_progress SET progress = ?, lastWatchedDate = CURRENT_TIMESTAMP WHERE userId = ? AND playlistId = ? AND filmId = ?";
            case 16: return "UPDATE film_progress SET isWatched = ?, lastWatchedDate = CURRENT_TIMESTAMP WHERE userId = ? AND playlistId = ? AND filmId = ?";
            case 17: return "DELETE FROM film_progress WHERE userId = ? AND playlistId = ? AND filmId = ?";
            case 18: return "DELETE FROM film_progress WHERE userId = ?";
            case 19: return "DELETE FROM film_progress WHERE userId = ? AND playlistId = ?";
            case 20: return "DELETE FROM groups WHERE playlistId = ?";
            // The IS NULL test is needed because NULL != 'x' is not true in SQL, so with type NULL
            // and 'x' bound only that branch lets the row update. Bind the new type as both the
            // first and the third argument.
            case 21: return "UPDATE groups SET type = ? WHERE id = ? AND (type IS NULL OR type != ?)";
            // Takes seven arguments: playlistId for groups, then playlistId and userId for each of
            // films, series and chaines_tv. Custom groups are kept, and NULL groupIds are filtered
            // out because one NULL in the NOT IN list would make the test match no rows.
            case 22: return "DELETE FROM groups WHERE playlistId = ?   AND isCustom = 0   AND id NOT IN (     SELECT DISTINCT groupId FROM films WHERE playlistId = ? AND userId = ? AND groupId IS NOT NULL     UNION     SELECT DISTINCT groupId FROM series WHERE playlistId = ? AND userId = ? AND groupId IS NOT NULL     UNION     SELECT DISTINCT groupId FROM chaines_tv WHERE playlistId = ? AND userId = ? AND groupId IS NOT NULL   )";
            case 23: return "UPDATE groups SET displayOrder = ? WHERE id = ?";
            case 24: return "UPDATE groups SET isVisible = ? WHERE id = ?";
            case 25: return "UPDATE groups SET customName = ? WHERE id = ?";
            case 26: return "UPDATE groups SET customName = NULL WHERE id = ?";
            case 27: return "UPDATE groups SET accentColor = ? WHERE id = ?";
            case 28: return "UPDATE groups SET isCustom = ? WHERE id = ?";
            default: return "DELETE FROM group_locks WHERE userId = ? AND playlistId = ? AND groupId = ?";
        }
    }
}
