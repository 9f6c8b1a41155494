/*
 * Deferred channel change for the TV player: it logs the switch with the current group and the
 * index within the list, then plays the channel given at construction.
 */
package app.epg;

import android.util.Log;

import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

import java.util.List;

/**
 * Changement de chaine de VideoPlayerActivity_TV : journalise le changement puis
 * appelle playChannel(channel). mode 0 : chaine precedente, autre : chaine suivante.
 */
public final class ChannelSwitchRunnable implements Runnable {
    public final int mode;
    public final VideoPlayerActivity_TV activity;
    /**
     * The index and channels fields serve only the log line; the channel to play is chosen by
     * whoever creates this runnable.
     */
    public final int index;
    public final List channels;
    public final ChaineTVEntity channel;

    public ChannelSwitchRunnable(VideoPlayerActivity_TV activity, int index, List channels, ChaineTVEntity channel, int mode) {
        this.activity = activity;
        this.index = index;
        this.channels = channels;
        this.channel = channel;
        this.mode = mode;
    }

    @Override
    public void run() {
        // Both modes call playChannel with the same channel; mode 0 only changes the log text to
        // the previous-channel wording.
        switch (mode) {
            case 0:
                Log.d("VideoPlayerActivity_TV", "switchToPreviousChannel: switching channel, group=" + activity.currentGroup + ", index=" + index + "/" + channels.size());
                activity.playChannel(channel);
                break;
            default:
                Log.d("VideoPlayerActivity_TV", "switchToNextChannel: switching channel, group=" + activity.currentGroup + ", index=" + index + "/" + channels.size());
                activity.playChannel(channel);
                break;
        }
    }
}
