package app.api;

/** One User-Agent IptvApi tries in turn: its log name, the header value, and whether gzip is asked for. */
public final class UserAgentProfile {
    public final String name;
    public final String userAgent;
    public final boolean gzipEnabled;

    public UserAgentProfile(String name, String userAgent, boolean gzipEnabled) {
        this.name = name;
        this.userAgent = userAgent;
        this.gzipEnabled = gzipEnabled;
    }
}
