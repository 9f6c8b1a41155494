/*
 * Runs one of two end-of-episode actions on the player activity held by an AutoplayListener,
 * chosen by kind: 0 calls the activity's episode-ended handling, and any other value starts the
 * next episode directly.
 */
package app.epg;

import android.util.Log;

import com.albevo.wave_iptv.VideoPlayerActivity;

public final class AutoplayEndedTask implements Runnable {
    public final int kind;

    public final AutoplayListener host;

    public AutoplayEndedTask(AutoplayListener autoplayListener, int kind) {
        this.kind = kind;
        this.host = autoplayListener;
    }

    @Override
    public final void run() {
        AutoplayListener autoplayListener = this.host;
        switch (this.kind) {
            case 0: {
                VideoPlayerActivity videoPlayerActivity = autoplayListener.activity;
                try {
                    String[] keywords = VideoPlayerActivity.FORCED_SUBTITLE_KEYWORDS;
                    videoPlayerActivity.handleEpisodeEnded();
                    return;
                } catch (Exception e) {
                    Log.e("VideoPlayerActivity", "Erreur lors du handleEpisodeEnded depuis autoplayListener", e);
                    videoPlayerActivity.autoSubtitlesEnabled = false;
                    videoPlayerActivity.autoplayTriggered = false;
                    return;
                }
            }
            default: {
                autoplayListener.getClass();
                String[] keywords = VideoPlayerActivity.FORCED_SUBTITLE_KEYWORDS;
                autoplayListener.activity.playNextEpisode();
                return;
            }
        }
    }
}
