package progress;

/** Saved EPG progress of a playlist: programmes already handled and when that was last saved. */
public final class EpgProgress {
    public final int processedCount;
    public final long lastSaveTime;

    public EpgProgress(int processedCount, long lastSaveTime) {
        this.processedCount = processedCount;
        this.lastSaveTime = lastSaveTime;
    }
}
