package app.framerate;

/**
 * A frame rate found for a stream URL: the rate, where it came from (its source name and that
 * source's priority, higher is more reliable) and when it was found (elapsedRealtime ms).
 */
public final class CachedFramerate {
    public final float fps;
    public final String source;
    public final int priority;
    public final long timestamp;

    public CachedFramerate(float fps, String source, int priority, long timestamp) {
        this.fps = fps;
        this.source = source;
        this.priority = priority;
        this.timestamp = timestamp;
    }
}
