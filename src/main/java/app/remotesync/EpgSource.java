package app.remotesync;

/** A synced EPG source of a playlist, in priority order (1 first). */
public final class EpgSource {
    public String sourceId;
    public String url;
    public int priority;
    public boolean enabled;
    public String label;
}
