/*
 * Reacts to the end of playback and to player errors by cancelling any pending autoplay schedule
 * and fallback callback. When a series episode ends, it either posts the next-episode task after a
 * short delay or, when autoplay is off or there is no next episode, marks the episode as watched
 * on the background executor. All state it reads and changes lives on the activity.
 */
package app.epg;

import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;

import app.util.AppPreferences;

import com.albevo.wave_iptv.VideoPlayerActivity;

/**
 * Player listener that starts the next episode (or marks the current one as
 * watched) when playback ends.
 */
public final class AutoplayListener implements Player.Listener {
    public final VideoPlayerActivity activity;
    @Override
    public final void onPlaybackStateChanged(int state) {
        if (activity.player != null) {
            activity.player.getCurrentPosition();
            activity.player.getDuration();
        }
        // Only the ended state acts; buffering, ready and idle changes fall through with no
        // effect.
        if (state == Player.STATE_ENDED) {
            // Dès qu'on atteint la fin, annuler le fallback et le scheduling d'autoplay
            activity.pendingAutoplayMs = 0L;
            // The fallback runnable is removed so that it cannot fire a second switch after this
            // natural end has already been handled.
            if (activity.autoplayFallback != null) activity.handler.removeCallbacks(activity.autoplayFallback);
            if (activity.isSeries) {
                // Set before the branch, so the flag is raised whether the next episode is started
                // or the episode is only marked as watched.
                activity.autoplayTriggered = true;
                AppPreferences preferences = AppPreferences.getInstance(activity);
                boolean autoplayEnabled = preferences.isAutoplayEnabled();
                boolean hasNext = activity.hasNextEpisode2();
                android.util.Log.d("VideoPlayerActivity", "AUTOPLAY: épisode suivant disponible=" + hasNext);
                // Both must hold, so autoplay turned off in preferences suppresses the switch even
                // when a next episode exists.
                if (autoplayEnabled && hasNext) {
                    android.util.Log.d("VideoPlayerActivity", "*** AUTOPLAY: Déclenchement du passage à l'épisode suivant à la fin (100%) ***");
                    activity.autoSubtitlesEnabled = false;
                    // The 500 ms delay lets the ended-state callback return before the
                    // next-episode task runs on the handler.
                    activity.handler.postDelayed(new AutoplayEndedTask(this, 0), 500);
                } else {
                    android.util.Log.d("VideoPlayerActivity", "AUTOPLAY: Désactivé ou pas d'épisode suivant - Marquage comme vu uniquement");
                    // The database write runs off the main thread through the activity's executor.
                    activity.backgroundExecutor.execute(activity::markEpisodeWatched);
                }
            }
        }
    }

    @Override
    public final void onIsPlayingChanged(boolean isPlaying) {
        android.util.Log.d("VideoPlayerActivity", "AutoplayListener - isPlaying changé: " + isPlaying);
    }

    @Override
    public final void onPlayerError(PlaybackException error) {
        android.util.Log.e("VideoPlayerActivity", "AutoplayListener - Erreur player: " + error.getMessage());

        // Annuler scheduling/fallback en cas d'erreur
        activity.pendingAutoplayMs = 0L;
        // Mirrors the ended-state cancel, so an error cannot be followed by a scheduled or
        // fallback autoplay.
        if (activity.autoplayFallback != null) activity.handler.removeCallbacks(activity.autoplayFallback);
    }

    public AutoplayListener(VideoPlayerActivity activity) {
        this.activity = activity;
    }
}
