/*
 * Forwards media3 player events to VideoPlayerActivity. Stopping playback saves the position. A
 * ready state hides the loading view and schedules follow-up tasks, buffering shows the loading
 * indicator, and an end of playback either finishes a movie or leaves a series to other code.
 * Errors first get a check for an expired session, then the audio and video handlers, then a
 * generic recovery. Seeks and video size changes update activity state and layout.
 */
package app.epg;

import android.os.Handler;
import android.util.Log;
import android.view.View;

import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.VideoSize;
import androidx.media3.datasource.HttpDataSource;
import androidx.media3.exoplayer.ExoPlayer;

import com.albevo.wave_iptv.VideoPlayerActivity;

public final class VideoPlayerListener2 implements Player.Listener {
    public final VideoPlayerActivity activity;

    public VideoPlayerListener2(VideoPlayerActivity videoPlayerActivity, String str) {
        this.activity = videoPlayerActivity;
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onIsPlayingChanged(boolean isPlaying) {
        // Any transition to not playing saves the position, whether from a pause, buffering or the
        // end of the media.
        if (!isPlaying) {
            final String[] forcedSubtitleKeywords = VideoPlayerActivity.FORCED_SUBTITLE_KEYWORDS;
            this.activity.savePositionOnPause("onIsPlayingChanged");
        }
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onPlayWhenReadyChanged(boolean playWhenReady, int i) {
        VideoPlayerActivity.onPlayWhenReadyChanged(this.activity, playWhenReady, i, "main-listener");
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onPlaybackStateChanged(int state) {
        VideoPlayerActivity videoPlayerActivity = this.activity;
        // The state values follow media3: 3 is READY, 2 is BUFFERING, 4 is ENDED and 1 is IDLE.
        if (state == 3) {
            View loadingView = videoPlayerActivity.loadingView;
            if (loadingView != null) {
                loadingView.setVisibility(View.GONE);
            }
            // -1 is the default meaning no film id was passed, so loadFilm is skipped.
            int filmId = videoPlayerActivity.getIntent().getIntExtra("filmId", -1);
            if (filmId != -1) videoPlayerActivity.loadFilm(filmId);
            videoPlayerActivity.handler.postDelayed(new PlayerRecoveryTask(this, 0), 300L);
            Handler handler = videoPlayerActivity.handler;
            if (handler != null) handler.postDelayed(new PlayerTask(videoPlayerActivity, "state-ready-secondary", 4), 250L);
            boolean isSeries = videoPlayerActivity.isSeries;
            // A series without auto subtitles resumes and refreshes episode navigation, a movie
            // schedules autoplay, and a series with auto subtitles does neither here.
            if (isSeries && !videoPlayerActivity.autoSubtitlesEnabled) {
                videoPlayerActivity.onPlaybackResumed();
                videoPlayerActivity.updateEpisodeNavigation();
            } else if (!isSeries) VideoPlayerActivity.maybeScheduleAutoplay(videoPlayerActivity);
            // Any earlier hide task is cancelled first so at most one stays pending. A series then
            // gets a fresh one that runs after 5 seconds.
            PlayerTickTask playerTickTask = videoPlayerActivity.pendingHideTask;
            if (playerTickTask != null) {
                videoPlayerActivity.handler.removeCallbacks(playerTickTask);
                videoPlayerActivity.pendingHideTask = null;
            }
            if (videoPlayerActivity.isSeries) {
                PlayerTickTask hideTask = videoPlayerActivity.pendingHideTask = new PlayerTickTask(videoPlayerActivity, 3);
                videoPlayerActivity.handler.postDelayed(hideTask, 5000L);
            }
            // restorePlayback runs last, after all the delayed tasks above are posted.
            videoPlayerActivity.restorePlayback();
        } else if (state == 2) {
            final String[] forcedSubtitleKeywords = VideoPlayerActivity.FORCED_SUBTITLE_KEYWORDS;
            videoPlayerActivity.showLoadingIndicator();
        } else if (state == 4) {
            final String[] forcedSubtitleKeywords2 = VideoPlayerActivity.FORCED_SUBTITLE_KEYWORDS;
            videoPlayerActivity.updateEpisodeNavigation();
            if (videoPlayerActivity.isSeries) {
                Log.d("VideoPlayerActivity", "STATE_ENDED détecté pour un épisode - délégation à autoplayListener");
            } else {
                Log.d("VideoPlayerActivity", "STATE_ENDED détecté pour un film - sauvegarde et retour à l'activité précédente");
                videoPlayerActivity.savePlaybackProgressAndFinish();
            }
        } else if (state == 1 && !videoPlayerActivity.isSeries) {
            videoPlayerActivity.updateEpisodeNavigation();
        }
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onPlayerError(PlaybackException error) {
        VideoPlayerActivity videoPlayerActivity = this.activity;
        // Errors that arrive while the activity is stopping or closing are dropped, so no recovery
        // starts on a closing screen.
        if (videoPlayerActivity.finishing || videoPlayerActivity.isFinishing()) {
            Log.d("VideoPlayerActivity", "[PLAYER-ERROR] Ignoré (arrêt volontaire ou activité en fermeture)");
            return;
        }

        // A bad HTTP status is a network-side failure; only an HTTP 458 cause triggers
        // re-authentication, off the main thread.
        if (error.errorCode == PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS) {
            Throwable cause = error.getCause();
            // HTTP 458: the provider session expired, re-authenticate on a background thread
            if (cause instanceof HttpDataSource.InvalidResponseCodeException && ((HttpDataSource.InvalidResponseCodeException) cause).responseCode == 458) {
                Log.d("VideoPlayerActivity", "Session expirée (code 458), tentative de réauthentification...");
                new Thread(new PlayerTaskRunnable(videoPlayerActivity, 2)).start();
                return;
            }
        }
        // The audio handler is tried first, then the video handler; a true result from either
        // means the error is handled. Only when both decline does the generic recovery task run on
        // the UI thread.
        if (VideoPlayerActivity.handleAudioPlaybackError(videoPlayerActivity, error)) return;
        if (VideoPlayerActivity.handleVideoPlaybackError(videoPlayerActivity, error)) return;
        videoPlayerActivity.runOnUiThread(new PlayerRecoveryTask(this, 2));
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
        VideoPlayerActivity videoPlayerActivity = this.activity;
        // Reasons 1 and 2 are media3's seek and seek-adjustment discontinuities. For a movie, a
        // seek stores the wall-clock time in lastPosition and cancels any pending auto-hide.
        if (!videoPlayerActivity.isSeries && (reason == 1 || reason == 2)) {
            videoPlayerActivity.lastPosition = System.currentTimeMillis();
            if (videoPlayerActivity.autoHideTask != null) {
                videoPlayerActivity.handler.removeCallbacks(videoPlayerActivity.autoHideTask);
                videoPlayerActivity.autoHideTask = null;
            }
        }
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onVideoSizeChanged(VideoSize videoSize) {
        Log.d("VideoPlayerActivity", String.format("Taille vidéo : %dx%d", videoSize.width, videoSize.height));
        VideoPlayerActivity videoPlayerActivity = this.activity;
        // A size with zero width or height is not applied; a recovery task is posted to run after
        // 2 seconds instead.
        if (videoSize.width != 0 && videoSize.height != 0) {
            VideoPlayerActivity.updateVideoSizeInfo(videoPlayerActivity, videoSize);
            ExoPlayer player = videoPlayerActivity.player;
            // A null player passes a null format to onVideoFormatChanged.
            videoPlayerActivity.onVideoFormatChanged(player != null ? player.getVideoFormat() : null);
            videoPlayerActivity.refreshVideoLayout();
            return;
        }
        videoPlayerActivity.handler.postDelayed(new PlayerRecoveryTask(this, 1), 2000L);
    }
}
