package app.cache;

/** Process-wide state shared between screens: the last known network connectivity. */
public final class SampleCache {
    public static volatile boolean networkConnected = true;

    private SampleCache() {
    }
}
