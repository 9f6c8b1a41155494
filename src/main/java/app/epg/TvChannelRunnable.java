/*
 * Runs one action on a channel for the TV player activity, with the mode choosing the action.
 * Modes 0 and 2 record the channel as watched only if it is still the current channel and has
 * played for the minimum time. Modes 1, 5 and the default start playback, and mode 5 also clears
 * the pending channel. Modes 3 and 4 look up the channel's current program and hand it to a
 * UI-thread task.
 */
package app.epg;

import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EPGEntity;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

public final class TvChannelRunnable implements Runnable {
    public final int mode;
    public final VideoPlayerActivity_TV tvActivity;
    public final ChaineTVEntity channel;

    public TvChannelRunnable(VideoPlayerActivity_TV videoPlayerActivity_TV, ChaineTVEntity chaineTVEntity, int i) {
        this.mode = i;
        this.tvActivity = videoPlayerActivity_TV;
        this.channel = chaineTVEntity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        ChaineTVEntity channel = this.channel;
        VideoPlayerActivity_TV tvActivity = this.tvActivity;
        switch (this.mode) {
            case 0: {
                // record the channel only if it is still playing after the minimum watch time
                ChaineTVEntity current = tvActivity.currentChannel;
                // The check matches by channelId, so a switch to another channel before this runs
                // skips the recording. For example, with a minimum of 10000 ms and a start 12000
                // ms ago, the channel is recorded with a duration of about 12000.
                if (current != null && current.channelId == channel.channelId && System.currentTimeMillis() - tvActivity.channelStartTime >= tvActivity.getMinWatchDurationMs()) {
                    ChannelWatchTracker tracker = tvActivity.watchTracker;
                    // A missing tracker skips only markWatched; onChannelWatched is still called.
                    if (tracker != null) {
                        tracker.markWatched(channel);
                    }
                    tvActivity.onChannelWatched(channel, System.currentTimeMillis() - tvActivity.channelStartTime);
                }
                break;
            }
            case 1:
                tvActivity.playChannel(channel);
                break;
            case 2: {
                ChaineTVEntity current = tvActivity.currentChannel;
                if (current != null && current.channelId == channel.channelId) {
                    String tvgId = current.tvgId;
                    // Mode 2 also requires a non-empty tvgId on the current channel before
                    // recording.
                    if (tvgId != null && !tvgId.isEmpty() && System.currentTimeMillis() - tvActivity.channelStartTime >= tvActivity.getMinWatchDurationMs()) {
                        tvActivity.watchTracker.markWatched(channel);
                        tvActivity.onChannelWatched(channel, System.currentTimeMillis() - tvActivity.channelStartTime);
                    }
                }
                break;
            }
            case 3: {
                // The program lookup runs on whatever thread runs this task; only the display step
                // is moved to the UI thread.
                EPGEntity program = tvActivity.getCurrentProgram(channel);
                tvActivity.runOnUiThread(new ProgramInfoTask(tvActivity, program, channel, 4));
                break;
            }
            case 4: {
                EPGEntity program = tvActivity.getCurrentProgram(channel);
                tvActivity.runOnUiThread(new ProgramBannerTask(tvActivity, program, 1));
                break;
            }
            case 5:
                // Plays with all three flags false, then clears pendingChannel so the same channel
                // is not started again.
                tvActivity.playChannel(channel, false, false, false);
                tvActivity.pendingChannel = null;
                break;
            default:
                tvActivity.playChannel(channel);
                break;
        }
    }
}
