package app.epg;

/**
 * The playlist that the loading screen imports: its name, its type ("M3U", or "id" for Xtream
 * codes), the M3U URL, the Xtream server URL and credentials, and the user the playlist is added
 * for (-1: the session's active user).
 */
public final class PlaylistInfo {
    public final String name;
    public String type;
    public final String url;
    public final String serverUrl;
    public final String username;
    public final String password;
    public long targetUserId = -1L;

    public PlaylistInfo(String name, String type, String url, String serverUrl, String username, String password) {
        this.name = name;
        this.type = type;
        this.url = url;
        this.serverUrl = serverUrl;
        this.username = username;
        this.password = password;
    }
}
