package epg;

import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

import app.epg.RelatedContentLoader;

/**
 * The mini guide of the navigator's channel had nothing cached (androidx.activity.o_2 kind 4 keeps
 * it as the activity's deferred load; kind 5 is the only one): unless a newer channel took its
 * place, the programmes are loaded in the background, cached, and shown with the one on air.
 */
public final class PlaybackRetryRunnable implements Runnable {

    public final VideoPlayerActivity_TV activity;
    public final ChaineTVEntity channel;
    public final int kind;

    public PlaybackRetryRunnable(VideoPlayerActivity_TV activity, ChaineTVEntity channel, int kind) {
        this.activity = activity;
        this.channel = channel;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind != 5) {
            throw new UnsupportedOperationException("epg.PlaybackRetryRunnable kind " + kind + " is not written");
        }
        if (activity.deferredRunnable == this) {
            activity.deferredRunnable = null;
        }
        if (!activity.isAlive() || activity.pendingChannel != channel) {
            return;
        }
        activity.setEpgStatus(1, null);
        // The load carries a new request number: a later channel's load makes this one's result stale.
        activity.runInBackground(new RelatedContentLoader(activity, channel, activity.currentPositionMs, false,
                activity.requestCounter.incrementAndGet(), true, false));
    }
}
