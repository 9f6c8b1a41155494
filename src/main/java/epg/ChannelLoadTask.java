package epg;

import com.albevo.wave_iptv.VideoPlayerActivity_TV;

/**
 * The live player's navigator switches playlist (androidx.activity.o_2 kind 15 posts it, debounced;
 * kind 2 is the only one): the playlist becomes the player's and its groups are loaded. When the
 * playlist is the one the session started with, the selected group is kept.
 */
public final class ChannelLoadTask implements Runnable {

    public final VideoPlayerActivity_TV activity;
    public final long playlistId;
    public final boolean playlistChanged;
    public final int kind;

    public ChannelLoadTask(VideoPlayerActivity_TV activity, long playlistId, boolean playlistChanged, int kind) {
        this.activity = activity;
        this.playlistId = playlistId;
        this.playlistChanged = playlistChanged;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind != 2) {
            throw new UnsupportedOperationException("epg.ChannelLoadTask kind " + kind + " is not written");
        }
        if (activity.pendingPlaylistSwitch == this) {
            activity.pendingPlaylistSwitch = null;
        }
        if (!activity.isAlive()) {
            return;
        }
        activity.playlistId = playlistId;
        activity.groupPlaylistId = -1L;
        activity.reloadGroups(playlistId, !playlistChanged, false, false);
    }
}
