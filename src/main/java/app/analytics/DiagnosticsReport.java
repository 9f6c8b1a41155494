package app.analytics;

import android.text.TextUtils;

import java.util.Locale;

/**
 * Seven text slots shared by two roles. The player diagnostics dialog fills them with its sections
 * (see PlayerDiagnostics.buildReport for which slot holds which section). A remote activation job
 * fills them with the playlist to import: type, name, M3U URL, Xtream server, user and password,
 * and the EPG URL (kept in extraInfo).
 */
public final class DiagnosticsReport {
    public String playlistType;
    public String name;
    public String m3uUrl;
    public String server;
    public String xtreamUser;
    public String xtreamPassword;
    public String xtreamHost;
    public String extraInfo;

    public DiagnosticsReport() {
    }

    public DiagnosticsReport(String playlistType, String name, String m3uUrl, String serverUrl,
                             String username, String password, String epgUrl) {
        this.playlistType = playlistType;
        this.name = name;
        this.m3uUrl = m3uUrl;
        this.server = serverUrl;
        this.xtreamUser = username;
        this.xtreamPassword = password;
        this.extraInfo = epgUrl;
    }

    /**
     * "xtream" when the source type (or, when it is blank, the hint) names Xtream credentials
     * ("xtream", "id" or "credentials"), otherwise "m3u".
     */
    public static String resolvePlaylistType(String sourceType, String hint) {
        String source = !TextUtils.isEmpty(sourceType) ? sourceType : hint;
        if (source == null) return "m3u";
        String normalized = source.trim().toLowerCase(Locale.ROOT);
        if (normalized.contains("xtream") || "id".equals(normalized) || "credentials".equals(normalized)) {
            return "xtream";
        }
        return "m3u";
    }

    /** Whether the playlist can be imported: an M3U URL, or complete Xtream credentials. */
    public boolean isConfigured() {
        boolean xtreamComplete = !TextUtils.isEmpty(server) && !TextUtils.isEmpty(xtreamUser)
                && !TextUtils.isEmpty(xtreamPassword);
        if ("xtream".equals(playlistType)) return xtreamComplete;
        return !TextUtils.isEmpty(m3uUrl) || xtreamComplete;
    }
}
