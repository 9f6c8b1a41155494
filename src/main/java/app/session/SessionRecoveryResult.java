package app.session;

/**
 * What an attempt to restore the last session found (SessionManagerTask's recovery mode): whether
 * any user and any playlist exist locally, whether a session was restored, and whether the attempt
 * failed with an error.
 */
public final class SessionRecoveryResult {
    public final boolean hasLocalData;
    public final boolean hasLocalPlaylists;
    public final boolean restored;
    public final boolean failed;

    public SessionRecoveryResult(boolean hasLocalData, boolean hasLocalPlaylists, boolean restored, boolean failed) {
        this.hasLocalData = hasLocalData;
        this.hasLocalPlaylists = hasLocalPlaylists;
        this.restored = restored;
        this.failed = failed;
    }
}
