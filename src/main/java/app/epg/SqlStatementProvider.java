/*
 * Supplies the SQL for a Room shared statement, choosing the text by queryId from updates and
 * deletes on the channel, EPG, episode and film tables. Room compiles the text once and reuses the
 * statement, so queryId fixes which write an instance performs for its lifetime. Callers must bind
 * the ? parameters in the order they appear.
 */
package app.epg;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class SqlStatementProvider extends SharedSQLiteStatement {
    public final int queryId;

    public SqlStatementProvider(RoomDatabase database, int i) {
        super(database);
        this.queryId = i;
    }

    @Override
    public final String createQuery() {
        // Any id not listed here, including negative ones, falls through to the film progress
        // update.
        switch (this.queryId) {
            case 0:
                return "UPDATE chaines_tv SET customName = NULL WHERE userId = ? AND playlistId = ? AND groupId = ?";
            case 1:
                return "UPDATE chaines_tv SET displayOrder = originalOrder WHERE userId = ? AND playlistId = ? AND groupId = ?";
            case 2:
                return "DELETE FROM chaines_tv WHERE userId = ? AND playlistId = ?";
            case 3:
                // Case 3 binds the new tvgId twice, once to set it and once to skip rows already
                // holding it. IS NULL is needed because != never matches a NULL row in SQL.
                return "UPDATE chaines_tv SET tvgId = ? WHERE id = ? AND userId = ? AND playlistId = ? AND (tvgId IS NULL OR tvgId != ?)";
            case 4:
                // Case 4 moves every channel holding one tvgId to another. The extra tvgId != ?
                // leaves rows untouched when the last bound value equals the matched one.
                return "UPDATE chaines_tv SET tvgId = ? WHERE userId = ? AND playlistId = ? AND tvgId = ? AND tvgId != ?";
            case 5:
                // Cases 5, 6, 24 and 27 match by group name only, with no userId or playlistId
                // filter, so they change rows in every playlist.
                return "UPDATE chaines_tv SET group_order = ? WHERE groupe = ?";
            case 6:
                return "UPDATE chaines_tv SET groupe = ? WHERE groupe = ?";
            case 7:
                return "UPDATE chaines_tv SET customName = ? WHERE userId = ? AND playlistId = ? AND id = ?";
            case 8:
                return "UPDATE chaines_tv SET isHidden = ? WHERE userId = ? AND playlistId = ? AND id = ?";
            case 9:
                return "UPDATE chaines_tv SET isHidden = ? WHERE userId = ? AND playlistId = ? AND groupId = ?";
            case 10:
                return "UPDATE chaines_tv SET displayOrder = ? WHERE userId = ? AND playlistId = ? AND id = ?";
            case 11:
                return "DELETE FROM epg WHERE playlistId = ? AND start < ?";
            case 12:
                // Case 12 builds the modifier '-N days' from the bound number and compares against
                // UTC now. For example, 7 gives datetime('now', '-7 days').
                return "DELETE FROM epg WHERE playlistId = ? AND start < datetime('now', '-' || ? || ' days')";
            case 13:
                return "DELETE FROM epg WHERE playlistId = ?";
            case 14:
                // Case 14 keeps programs with no source or an enabled source for the playlist.
                // Parameters bind as playlistId, userId, playlistId.
                return "DELETE FROM epg WHERE playlistId = ? AND sourceId IS NOT NULL AND sourceId NOT IN (SELECT sourceId FROM playlist_epg_source WHERE userId = ? AND playlistId = ? AND enabled = 1)";
            case 15:
                return "DELETE FROM episodes WHERE userId = ? AND playlistId = ? AND serie_id = ?";
            case 16:
                return "DELETE FROM episodes WHERE userId = ? AND playlistId = ?";
            case 17:
                return "DELETE FROM episodes WHERE serie_id = ?";
            // In cases 18 to 23, the even cases match by id alone, and the odd ones also require
            // userId and playlistId.
            case 18:
                return "UPDATE episodes SET episodeProgress = ? WHERE id = ?";
            case 19:
                return "UPDATE episodes SET episodeProgress = ? WHERE userId = ? AND playlistId = ? AND id = ?";
            case 20:
                return "UPDATE episodes SET episodeDuration = ? WHERE id = ?";
            case 21:
                return "UPDATE episodes SET episodeDuration = ? WHERE userId = ? AND playlistId = ? AND id = ?";
            case 22:
                return "UPDATE episodes SET isWatched = ? WHERE id = ?";
            case 23:
                return "UPDATE episodes SET isWatched = ? WHERE userId = ? AND playlistId = ? AND id = ?";
            case 24:
                return "UPDATE films SET group_order = ? WHERE groupe = ?";
            case 25:
                // Case 25 has no WHERE clause and resets the watched flag on every film row.
                return "UPDATE films SET is_watched = 0";
            case 26:
                return "UPDATE films SET is_watched = 0 WHERE userId = ? AND playlistId = ?";
            case 27:
                return "UPDATE films SET groupe = ? WHERE groupe = ?";
            case 28:
                return "DELETE FROM films WHERE userId = ? AND playlistId = ?";
            default:
                return "UPDATE films SET film_progress = ? WHERE id = ?";
        }
    }
}
