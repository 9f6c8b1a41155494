package app.content;

import com.albevo.wave_iptv.entity.PlaylistEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Mutable holder of one playlist's parsed content; all fields are public and unset until filled.
 */
public final class PlaylistBundle {
    public String title;
    public List groups;
    public List channels;
    public List movies;
    public List series;
    public List episodes;
    public PlaylistEntity playlist;
    public ArrayList items;

    // A cloud-sync snapshot of the playlist (BuildPayloadTask): its remote uuid, EPG sources,
    // favorites of each kind, watch history and episode progress.
    public String remoteUuid;
    public List epgSources;
    public List movieFavorites;
    public List serieFavorites;
    public List channelFavorites;
    public List watchHistory;
    public List episodeProgress;
}
