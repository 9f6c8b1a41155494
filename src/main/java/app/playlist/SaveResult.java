package app.playlist;

/** Outcome of saving a playlist from the add-playlist form. */
public final class SaveResult {
    public final boolean success;
    public final long userId;
    public final long playlistId;
    public final String error;

    public SaveResult(boolean success, long userId, long playlistId, String error) {
        this.success = success;
        this.userId = userId;
        this.playlistId = playlistId;
        this.error = error;
    }
}
