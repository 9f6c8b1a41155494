package app.remotesync;

/** A synced watch-history entry; seriesId is set for episodes. */
public final class HistoryPayload {
    public String contentId;
    public String contentType;
    public String seriesId;
    public long watchedAt;
    public long durationWatched;
    public long totalDuration;
    public boolean finished;
    public long updatedAt;
    public boolean isDeleted;
}
