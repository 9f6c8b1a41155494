package app.remotesync;

import java.util.ArrayList;

/**
 * One playlist as the cloud sync sends and receives it: its connection, EPG sources, favorites and
 * watch history, with the remote uuid that maps it to a local playlist and the sync cursor (the
 * newest updatedAt of its favorites and history).
 */
public final class PlaylistPayload {
    public long localPlaylistId;
    public String remoteUuid;
    public String name;
    public String type;
    public String serverUrl;
    public String username;
    public String password;
    public String epgUrl;
    public boolean isActive;
    public long lastUpdatedAt;
    public Long syncCursor;
    public final ArrayList<EpgSource> epgSources = new ArrayList<>();
    public final ArrayList<FavoritePayload> favorites = new ArrayList<>();
    public final ArrayList<HistoryPayload> history = new ArrayList<>();
}
