package common;

/**
 * What a restored backup held: the user and playlist that were active when it was made (-1 when
 * absent) and how many of its sections were restored.
 */
public final class RestoreResult {
    public final long userId;
    public final long playlistId;
    public final int tableCount;

    public RestoreResult(long userId, long playlistId, int tableCount) {
        this.userId = userId;
        this.playlistId = playlistId;
        this.tableCount = tableCount;
    }
}
