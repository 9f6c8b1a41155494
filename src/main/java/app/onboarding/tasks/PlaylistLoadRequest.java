package app.onboarding.tasks;

/**
 * What M3uLoadTask imports: the playlist's name, its type ("M3U" or "id" for Xtream codes), the
 * M3U URL, and for Xtream the server URL and credentials; the EPG URL when one was given.
 */
public final class PlaylistLoadRequest {
    public final String name;
    public final String type;
    public final String m3uUrl;
    public final String serverUrl;
    public final String username;
    public final String password;
    public final String epgUrl;

    public PlaylistLoadRequest(String name, String type, String m3uUrl, String serverUrl,
                               String username, String password, String epgUrl) {
        this.name = name;
        this.type = type;
        this.m3uUrl = m3uUrl;
        this.serverUrl = serverUrl;
        this.username = username;
        this.password = password;
        this.epgUrl = epgUrl;
    }
}
