package app.epg;

import com.albevo.wave_iptv.EPGEntity;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

/**
 * Kind 1, the UI step of the programme info lookup (TvChannelRunnable kind 4): the programme on
 * air on the playing channel (null for none) is shown in the player's info.
 */
public final class ProgramBannerTask implements Runnable {
    public final VideoPlayerActivity_TV activity;
    public final EPGEntity program;
    public final int kind;

    public ProgramBannerTask(VideoPlayerActivity_TV activity, EPGEntity program, int kind) {
        this.activity = activity;
        this.program = program;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (activity.isFinishing() || activity.isDestroyed()) return;
        activity.onProgramInfoUpdated(activity.currentChannel, program);
    }
}
