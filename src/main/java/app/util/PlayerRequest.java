package app.util;

import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EPGEntity;

/**
 * What a deep link asks the player to open: a channel within a group of a user's playlist.
 */
public final class PlayerRequest {
    public final long userId;
    public final long playlistId;
    public final long groupId;
    public final String groupName;
    public final boolean favorites;
    public final boolean custom;
    public final ChaineTVEntity channel;
    public final EPGEntity currentEpg;

    public PlayerRequest(long userId, long playlistId, long groupId, String groupName, boolean favorites,
                         boolean custom, ChaineTVEntity channel, EPGEntity currentEpg) {
        this.userId = userId;
        this.playlistId = playlistId;
        this.groupId = groupId;
        this.groupName = groupName;
        this.favorites = favorites;
        this.custom = custom;
        this.channel = channel;
        this.currentEpg = currentEpg;
    }
}
