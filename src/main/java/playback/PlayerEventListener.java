/*
 * Translates ExoPlayer events into updates on the TV player activity. Reaching ready clears retry
 * state, refreshes tracks, video info and controls, and saves the working catch-up pattern.
 * Buffering records its start time, and an ended stream is either resumed at the live edge or
 * reconnected. Errors go to the activity's handler, and track changes log the audio tracks before
 * repeating most of the ready-state UI refresh.
 */
package playback;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.Tracks;
import androidx.media3.common.VideoSize;
import androidx.media3.exoplayer.ExoPlayer;

import com.albevo.wave_iptv.VideoPlayerActivity_TV;

import app.framerate.FramerateController;

import app.epg.PlayerActionTask2;
import app.epg.TvTextUpdater;

import app.util.CatchupUtils;
import app.util.TimeshiftPattern;

public final class PlayerEventListener implements Player.Listener {
    public final VideoPlayerActivity_TV activity;
    public final ExoPlayer player;

    public PlayerEventListener(ExoPlayer player, VideoPlayerActivity_TV activity) {
        this.activity = activity;
        this.player = player;
    }

    @Override public void onIsPlayingChanged(boolean isPlaying) { activity.updatePlayPauseState(); }

    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        // Only a user-requested play clears a terminal error; play-when-ready changes with any
        // other reason leave the terminal state in place.
        if (playWhenReady && reason == Player.PLAY_WHEN_READY_CHANGE_REASON_USER_REQUEST && activity.terminalError) {
            Log.d("VideoPlayerActivity_TV", "Manual playback resume detected after terminal error; resetting state");
            activity.resetRetryState();
            activity.clearTerminalError();
        }
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        // 3 is Player.STATE_READY. Retry state and the session's resumeCount are reset so later
        // failures start counting again from zero.
        if (state == 3) {
            activity.hideBuffering();
            activity.resetRetryState();
            activity.getSessionController().resumeCount = 0;
            activity.onPlaybackResumed();
            activity.startProgressUpdates();
            if (activity.player != null) {
                activity.updatePosition(activity.player.getCurrentPosition());
                activity.tracksDirty = false;
                activity.updateTrackButtons();
                activity.applyTracks(activity.player.getCurrentTracks(), false);
                Format format = activity.player.getVideoFormat();
                activity.ensureFramerateController();
                FramerateController controller = activity.framerateController;
                if (controller != null) {
                    // The video format may be null, in which case describeDynamicRange receives
                    // null; the controller's listener is notified after the format info is
                    // replaced.
                    controller.formatInfo = FramerateController.describeDynamicRange(format);
                    controller.listener.onChanged();
                }
            }
            activity.refreshVideoInfo();
            activity.setErrorVisible(false);
            // Runs the deferred update 200 ms later through the UI handler, or at once when there
            // is no handler.
            if (activity.uiHandler != null) {
                activity.uiHandler.postDelayed(new PlayerActionTask2(activity, 7), 200L);
            } else {
                activity.runDeferredUpdate();
            }
            activity.updateControls();
            if (activity.uiHandler != null) {
                activity.uiHandler.postDelayed(new TvTextUpdater(activity, "playback-ready", 1), 250L);
            }
            // Remember the catch-up URL pattern that worked for this playlist.
            String url = activity.seeking;
            // The pattern is saved only when the last played URL is catch-up, a pattern is
            // selected and the playlist id is not -1.
            if (url != null && activity.getSessionController().isCatchupUrl(url)) {
                TimeshiftPattern pattern = activity.getSessionController().currentPattern;
                if (pattern != null) {
                    long id = activity.getPlaylistId();
                    if (id != -1L) {
                        CatchupUtils.saveCatchupPattern(activity, id, pattern);
                        Log.d("VideoPlayerActivity_TV", "catchup: pattern saved playlistId=" + id + " pattern=" + pattern);
                    }
                }
            }
        } else if (state == 2) {
            activity.showBuffering();
            if (activity.player != null && activity.player.getPlayWhenReady()) {
                PlaybackTimeouts timeouts = activity.getPlaybackTimeouts();
                timeouts.bufferingStartMs = SystemClock.elapsedRealtime();
            }
        } else if (state == 4) {
            if (activity.player != null && activity.player.getPlayWhenReady()) {
                if (activity.isStreamPlayback() && (!activity.liveStream || !activity.getSessionController().resumeLivePlayback(activity, "state-ended"))) {
                    activity.reconnect("state-ended");
                }
            }
        }
    }

    @Override public void onPlayerError(PlaybackException error) { activity.handlePlayerError(error); }

    @Override
    public void onTracksChanged(Tracks tracks) {
        // The video format is read once before logging and is used later for the dynamic-range
        // description.
        Format format = player != null ? player.getVideoFormat() : null;
        if (tracks != null) {
            try {
                // Each audio track is logged in a form such as "track=0 mime=audio/mp4a-latm
                // codec=mp4a.40.2 lang=en ch=2Hz=48000 [SELECTED]", using "-" when there is no
                // language and the MIME type when there are no codecs. A failure here is only
                // logged, so the UI refresh below still runs.
                for (int g = 0; g < tracks.getGroups().size(); g++) {
                    Tracks.Group group = tracks.getGroups().get(g);
                    if (group.getType() == C.TRACK_TYPE_AUDIO) {
                        for (int t = 0; t < group.length; t++) {
                            Format audioFormat = group.getTrackFormat(t);
                            boolean selected = group.isTrackSelected(t);
                            String mime = audioFormat.sampleMimeType;
                            String lang = TextUtils.isEmpty(audioFormat.language) ? "-" : audioFormat.language;
                            String codecs = TextUtils.isEmpty(audioFormat.codecs) ? mime : audioFormat.codecs;
                            StringBuilder sb = new StringBuilder();
                            sb.append("track=").append(t).append(" mime=").append(mime);
                            sb.append(" codec=").append(codecs).append(" lang=").append(lang);
                            sb.append(" ch=").append(audioFormat.channelCount).append("Hz=").append(audioFormat.sampleRate);
                            sb.append(selected ? " [SELECTED]" : "");
                            Log.d("VideoPlayerAudio", sb.toString());
                        }
                    }
                }
            } catch (Exception ex) {
                Log.w("VideoPlayerAudio", "Unable to log audio tracks", ex);
            }
        }
        // Repeats the ready-state refresh of tracks, dynamic range, video info and controls, with
        // the deferred update posted after 150 ms instead of 200.
        activity.applyTracks(tracks, false);
        activity.ensureFramerateController();
        FramerateController controller = activity.framerateController;
        if (controller != null) {
            controller.formatInfo = FramerateController.describeDynamicRange(format);
            controller.listener.onChanged();
        }
        activity.refreshVideoInfo();
        activity.tracksDirty = false;
        activity.updateTrackButtons();
        if (activity.uiHandler != null) {
            activity.uiHandler.postDelayed(new PlayerActionTask2(activity, 6), 150L);
        } else {
            activity.runDeferredUpdate();
        }
        activity.updateControls();
        if (activity.uiHandler != null) {
            activity.uiHandler.postDelayed(new TvTextUpdater(activity, "tracks-changed", 1), 250L);
        }
    }

    @Override
    public void onVideoSizeChanged(VideoSize videoSize) {
        // The new size is applied, the display surface is fitted to it, and then the shown video
        // info is refreshed.
        activity.applyVideoSize(videoSize);
        activity.getDisplayModeController().fitVideoSurface(videoSize);
        activity.refreshVideoInfo();
    }
}
