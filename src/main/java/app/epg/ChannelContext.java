package app.epg;

import com.albevo.wave_iptv.ChaineTVEntity;

/** A channel of the live player with the user, playlist and group it was opened from. */
public class ChannelContext {
    public final ChaineTVEntity channel;
    public final long userId;
    public final long playlistId;
    public final long groupId;
    public final boolean isCustomGroupContext;

    public ChannelContext(ChaineTVEntity channel, long userId, long playlistId, long groupId, boolean isCustomGroupContext) {
        this.channel = channel;
        this.userId = userId;
        this.playlistId = playlistId;
        this.groupId = groupId;
        this.isCustomGroupContext = isCustomGroupContext;
    }
}
