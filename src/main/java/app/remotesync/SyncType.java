package app.remotesync;

/** What changed locally and needs pushing to the cloud. */
public enum SyncType {
    GENERAL,
    HISTORY,
    PLAYBACK_PROGRESS,
    PLAYBACK_END
}
