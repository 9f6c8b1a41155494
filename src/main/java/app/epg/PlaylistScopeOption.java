package app.epg;

/**
 * One choice of the global search scope dialog (ClickDispatcher kind 18): every playlist, or the
 * playlist with playlistId.
 */
public final class PlaylistScopeOption {
    public final boolean allPlaylists;
    public final long playlistId;

    public PlaylistScopeOption(boolean allPlaylists, long playlistId) {
        this.allPlaylists = allPlaylists;
        this.playlistId = playlistId;
    }
}
