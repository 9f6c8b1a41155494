/*
 * Room shared statement that holds one fixed SQL write on films, series, channel favourites,
 * content hashes, continue-watching or custom group entries. The index given at construction picks
 * the text in createQuery. Room compiles that text once and reuses it for each execution, with
 * arguments bound to the ? placeholders in order.
 */
package app.epg;

public final class UpdateStatement extends androidx.room.SharedSQLiteStatement {
    /**
     * Any index above 28, or a negative one, falls to the default case, the custom_group_entries
     * position update.
     */
    public final int statementIndex;

    public UpdateStatement(androidx.room.RoomDatabase db, int index) {
        super(db);
        this.statementIndex = index;
    }

    @Override
    public final String createQuery() {
        switch (this.statementIndex) {
            case 0: return "UPDATE films SET film_progress = ? WHERE userId = ? AND playlistId = ? AND id = ?";
            case 1: return "UPDATE films SET film_duration = ? WHERE id = ?";
            // Unlike index 1, this variant also limits the change to one user and playlist.
            case 2: return "UPDATE films SET film_duration = ? WHERE userId = ? AND playlistId = ? AND id = ?";
            case 3: return "UPDATE films SET is_watched = ? WHERE id = ?";
            case 4: return "UPDATE films SET is_watched = ? WHERE userId = ? AND playlistId = ? AND id = ?";
            case 5: return "UPDATE series SET isWatched = ? WHERE id = ? AND userId = ? AND playlistId = ?";
            case 6: return "UPDATE series SET groupe = ? WHERE groupe = ?";
            case 7: return "DELETE FROM series WHERE userId = ? AND playlistId = ?";
            case 8: return "UPDATE series SET isWatched = ? WHERE nomSerie = ?";
            case 9: return "UPDATE series SET episodeDuration = ? WHERE id = ?";
            case 10: return "UPDATE series SET episodeProgress = ? WHERE id = ?";
            case 11: return "UPDATE series SET group_order = ? WHERE groupe = ?";
            // Binds nothing and resets the watched flag on every series row of every user.
            case 12: return "UPDATE series SET isWatched = 0";
            case 13: return "UPDATE series SET isWatched = 0 WHERE userId = ? AND playlistId = ?";
            // Soft delete: the row stays, marked deleted and dirty, and updatedAt becomes epoch
            // milliseconds (strftime's seconds × 1000).
            case 14: return "UPDATE chaine_favorites SET isDeleted = 1, dirty = 1, updatedAt = (strftime('%s','now') * 1000) WHERE userId = ? AND playlistId = ? AND chaineId = ?";
            case 15: return "UPDATE chaine_favorites SET displayOrder = ?, updatedAt = (strftime('%s','now') * 1000), dirty = 1 WHERE userId = ? AND playlistId = ? AND chaineId = ?";
            // Clears the custom order for one user's playlist and marks every matching row dirty.
            case 16: return "UPDATE chaine_favorites SET displayOrder = NULL, updatedAt = (strftime('%s','now') * 1000), dirty = 1 WHERE userId = ? AND playlistId = ?";
            case 17: return "UPDATE chaine_favorites SET isDeleted = 1, dirty = 1, updatedAt = (strftime('%s','now') * 1000) WHERE userId = ? AND playlistId = ?";
            case 18: return "UPDATE content_hashes SET hash = ?, last_checked = CURRENT_TIMESTAMP WHERE content_type = ? AND content_id = ? AND user_id = ? AND playlist_id = ?";
            case 19: return "DELETE FROM content_hashes WHERE content_type = ? AND content_id = ? AND user_id = ? AND playlist_id = ?";
            case 20: return "DELETE FROM content_hashes WHERE content_type = ? AND user_id = ? AND playlist_id = ?";
            case 21: return "DELETE FROM content_hashes WHERE user_id = ? AND playlist_id = ?";
            // Removes hashes last checked more than 30 days before the database's current time. No
            // arguments are bound.
            case 22: return "DELETE FROM content_hashes WHERE last_checked < datetime('now', '-30 days')";
            case 23: return "DELETE FROM continue_watching WHERE userId = ? AND playlistId = ? AND contentType = ?";
            case 24: return "DELETE FROM continue_watching WHERE userId = ?";
            case 25: return "DELETE FROM continue_watching WHERE userId = ? AND playlistId = ?";
            case 26: return "DELETE FROM custom_group_entries WHERE groupId = ?";
            case 27: return "DELETE FROM custom_group_entries WHERE groupId = ? AND contentType = ? AND contentId = ? AND playlistId = ?";
            // UPPER on both sides makes the content type match regardless of letter case.
            case 28: return "DELETE FROM custom_group_entries WHERE userId = ? AND playlistId = ? AND UPPER(contentType) = UPPER(?)";
            default: return "UPDATE custom_group_entries SET position = ? WHERE id = ?";
        }
    }
}
