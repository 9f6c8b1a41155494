package app.channels.db;

/**
 * The timeout policy a PlaybackSessionController is built with; the controller keeps it as
 * timeoutPolicy and nothing reads more than the kind it was made with.
 */
public final class SampleCache {
    public final int kind;

    public SampleCache(int kind, byte unused) {
        this.kind = kind;
    }
}
