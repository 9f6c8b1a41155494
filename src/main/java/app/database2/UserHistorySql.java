/*
 * Holds a fixed kind that picks one of thirty SQL texts for Room's SharedSQLiteStatement. The
 * texts touch users and watch_history, plus the SystemIdInfo, WorkProgress, workspec and
 * dependency tables. Callers bind the ? placeholders in text order, and any kind outside 0 to 28
 * gets the default workspec output update.
 */
package app.database2;

import androidx.room.RoomDatabase;

/**
 * Shared SQL statements for users, watch history and WorkManager tables; {@code kind} selects the statement.
 */
public final class UserHistorySql extends androidx.room.SharedSQLiteStatement {
    public final int kind;

    public UserHistorySql(RoomDatabase database, int kind) { super(database); this.kind = kind;
}

    @Override
    public final String createQuery() {
        switch (kind) {
            case 0: return "UPDATE users SET last_active_at = CURRENT_TIMESTAMP WHERE userId = ?";
            case 1: return "DELETE FROM users WHERE userId = ?";
            // Takes five arguments: userId and playlistId for watch_history, then userId,
            // playlistId and serie_id for the episodes subquery that picks which episode entries
            // go.
            case 2: return "DELETE FROM watch_history WHERE userId = ? AND playlistId = ? AND contentType = 'EPISODE' AND contentId IN (SELECT id FROM episodes WHERE userId = ? AND playlistId = ? AND serie_id = ?)";
            // Keeps the row whose id is bound last and deletes every other SERIE entry for the
            // same content.
            case 3: return "DELETE FROM watch_history WHERE userId = ? AND playlistId = ? AND contentType = 'SERIE' AND contentId = ? AND id != ?";
            case 4: return "UPDATE watch_history SET isDeleted = 1, dirty = 1, updatedAt = ? WHERE userId = ? AND playlistId = ? AND contentType = ? AND contentId = ?";
            case 5: return "UPDATE watch_history SET isDeleted = 1, dirty = 0, updatedAt = ? WHERE userId = ? AND playlistId = ? AND contentType = ? AND contentId = ?";
            case 6: return "UPDATE watch_history SET isDeleted = 1, dirty = 1, updatedAt = (strftime('%s','now') * 1000) WHERE userId = ?";
            case 7: return "UPDATE watch_history SET isDeleted = 1, dirty = 1, updatedAt = (strftime('%s','now') * 1000) WHERE userId = ? AND playlistId = ?";
            case 8: return "UPDATE watch_history SET isDeleted = 1, dirty = 1, updatedAt = (strftime('%s','now') * 1000) WHERE userId = ? AND playlistId = ? AND contentType = ? AND contentId = ?";
            // The bound day count is spliced into a date modifier, so 30 gives '-30 days' and rows
            // watched before the date thirty days back are removed. Soft-deleted rows are kept.
            case 9: return "DELETE FROM watch_history WHERE watchedAt < DATE('now', '-' || ? || ' days') AND isDeleted = 0";
            // contentId is text, so film ids are cast before comparing: film 42 matches '42'.
            // Cases 11 and 12 do the same for series and chaines_tv.
            case 10: return "DELETE FROM watch_history WHERE userId = ? AND playlistId = ? AND contentType = 'MOVIE' AND contentId NOT IN (SELECT CAST(id AS TEXT) FROM films WHERE userId = ? AND playlistId = ?) AND isDeleted = 0";
            case 11: return "DELETE FROM watch_history WHERE userId = ? AND playlistId = ? AND contentType = 'SERIE' AND contentId NOT IN (SELECT CAST(id AS TEXT) FROM series WHERE userId = ? AND playlistId = ?) AND isDeleted = 0";
            case 12: return "DELETE FROM watch_history WHERE userId = ? AND playlistId = ? AND contentType = 'LIVE' AND contentId NOT IN (SELECT CAST(id AS TEXT) FROM chaines_tv WHERE userId = ? AND playlistId = ?) AND isDeleted = 0";
            case 13: return "DELETE FROM SystemIdInfo where work_spec_id=? AND generation=?";
            case 14: return "DELETE FROM SystemIdInfo where work_spec_id=?";
            case 15: return "DELETE from WorkProgress where work_spec_id=?";
            case 16: return "DELETE FROM WorkProgress";
            case 17: return "UPDATE workspec SET run_attempt_count=0 WHERE id=?";
            case 18: return "UPDATE workspec SET next_schedule_time_override=? WHERE id=?";
            // The constant is Long.MAX_VALUE. It is written only when the bound generation still
            // matches the row's override generation.
            case 19: return "UPDATE workspec SET next_schedule_time_override=9223372036854775807 WHERE (id=? AND next_schedule_time_override_generation=?)";
            case 20: return "UPDATE workspec SET schedule_requested_at=? WHERE id=?";
            case 21: return "UPDATE workspec SET schedule_requested_at=-1 WHERE state NOT IN (2, 3, 5)";
            // Counts dependency rows where this spec is the prerequisite and the dependent spec is
            // outside states 2, 3 and 5. A spec in those states is deleted only when that count is
            // 0.
            case 22: return "DELETE FROM workspec WHERE state IN (2, 3, 5) AND (SELECT COUNT(*)=0 FROM dependency WHERE     prerequisite_id=id AND     work_spec_id NOT IN         (SELECT id FROM workspec WHERE state IN (2, 3, 5)))";
            case 23: return "UPDATE workspec SET generation=generation+1 WHERE id=?";
            case 24: return "UPDATE workspec SET stop_reason=? WHERE id=?";
            case 25: return "DELETE FROM workspec WHERE id=?";
            case 26: return "UPDATE workspec SET state=? WHERE id=?";
            // SQLite evaluates every SET expression against the old row, so the CASE sees the
            // state before it becomes 5: state 1 yields stop_reason 1, and any other state yields
            // -256.
            case 27: return "UPDATE workspec SET stop_reason = CASE WHEN state=1 THEN 1 ELSE -256 END, state=5 WHERE id=?";
            case 28: return "UPDATE workspec SET period_count=period_count+1 WHERE id=?";
            default: return "UPDATE workspec SET output=? WHERE id=?";
        }
    }
}
