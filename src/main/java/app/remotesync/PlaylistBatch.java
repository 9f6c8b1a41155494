package app.remotesync;

import java.util.ArrayList;

/** The playlists of one cloud push or pull (pushPlaylists / pullPlaylists). */
public final class PlaylistBatch {
    public final ArrayList<PlaylistPayload> playlists = new ArrayList<>();
}
