package app.database2;

/** Projection légère : position et horodatage. */
public final class WatchPosition {
    /**
     * Watch position paired with the time it was recorded.
     */
    public int position;
    public long timestamp;
}
