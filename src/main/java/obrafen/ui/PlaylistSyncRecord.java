package obrafen.ui;

import java.util.ArrayList;

/**
 * A known EPG source offered by the source editor: its URL and label, a summary of the sources
 * and playlists that use it, and those playlists' names.
 */
public final class PlaylistSyncRecord {
    public String url;
    public String label;
    public String sourceSummary;
    public String playlistSummary;
    public final ArrayList<String> playlistNames = new ArrayList<>();
}
