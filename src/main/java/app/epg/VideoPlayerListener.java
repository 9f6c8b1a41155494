/*
 * Reacts to Media3 player events on behalf of a VideoPlayerActivity, reading and writing that
 * activity's fields and keeping no state of its own. Playback-state changes drive the loading
 * indicator, episode and film setup once ready, and progress saving at the end, while any change
 * to not playing saves the position. Errors pass through an ordered chain of recovery attempts:
 * session re-authentication, audio and video handlers, a retry without text tracks, an HTTP retry
 * after SSL failures, a return from a failed HLS attempt, and an HLS attempt. Only when none
 * applies does it log a diagnostic and post an error task to the UI thread.
 */
package app.epg;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.View;

import androidx.media3.common.Format;
import androidx.media3.common.ParserException;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.Tracks;
import androidx.media3.common.VideoSize;
import androidx.media3.datasource.HttpDataSource;
import androidx.media3.exoplayer.text.OffsetTextRenderer;

import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.VideoPlayerActivity;

import java.util.Iterator;
import java.util.concurrent.ExecutorService;

import javax.net.ssl.SSLHandshakeException;

/**
 * Every callback dereferences activity without a null check, so the listener must be built with a
 * non-null activity.
 */
public final class VideoPlayerListener implements Player.Listener {
   
    public final VideoPlayerActivity activity;

    // The tag argument is accepted but not used.
    public VideoPlayerListener(VideoPlayerActivity activity, String tag) {
        this.activity = activity;
    }

    @Override
    public final void onIsPlayingChanged(boolean playing) {
        VideoPlayerActivity activity = this.activity;
        // Only the change to not playing matters, and Media3 reports that for pauses, buffering
        // stalls and the end alike, so the save can run for any of these.
        if (playing) return;
        activity.savePositionOnPause("onIsPlayingChanged-fallback");
    }

    @Override
    public final void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        // Hands off to the activity's static handler with a caller tag, so this path can be told
        // apart from its other callers.
        VideoPlayerActivity.onPlayWhenReadyChanged(this.activity, playWhenReady, reason, "fallback-listener");
    }

    @Override
    public final void onPlaybackStateChanged(int i) {
        VideoPlayerActivity activity = this.activity;
        // Media3 state constants: 3 is ready, 2 is buffering, 4 is ended and 1 is idle.
        if (i == 3) {
            View v = activity.loadingView;
            if (v != null) v.setVisibility(View.GONE);
            // A filmId extra of -1 means none was supplied, so no film is loaded.
            int filmId = activity.getIntent().getIntExtra("filmId", -1);
            if (filmId != -1) activity.loadFilm(filmId);
            int currIdx = activity.currentIndex;
            // A positive current index wins over the stored episodeId; for example, currentIndex 4
            // gives "4", while 0 falls back to episodeId, which may be null and then skips the
            // episode setup.
            String episodeIdToPlay = currIdx > 0 ? String.valueOf(currIdx) : activity.episodeId;
            if (episodeIdToPlay != null) {
                activity.applyFilmId(episodeIdToPlay);
                String selectedEpisodeId = episodeIdToPlay;
                VideoPlayerActivity.applyEpisodeSelection(activity, selectedEpisodeId);
                // The offset for the chosen episode is kept in lastSeekPosition and multiplied by
                // 1000 for the renderer's microsecond setter, so 250 becomes 250000.
                activity.lastSeekPosition = activity.getSubtitleOffsetMs(selectedEpisodeId);
                OffsetTextRenderer sRenderer = activity.subtitleRenderer;
                if (sRenderer != null) sRenderer.setSubtitleOffsetUs(activity.lastSeekPosition * 1000);
            }
            // Series refresh their episode controls and single films may schedule autoplay
            // instead; playback is restored in both cases.
            if (activity.isSeries) activity.updateEpisodeNavigation();
            else VideoPlayerActivity.maybeScheduleAutoplay(activity);
            activity.restorePlayback();
            return;
        }
        if (i == 2) {
            activity.showLoadingIndicator();
            return;
        }
        // When playback ends, a series saves progress in the background and stays open, while a
        // film saves and finishes the activity.
        if (i == 4) {
            activity.updateEpisodeNavigation();
            if (activity.isSeries) {
                Player p = activity.player;
                // Nothing is saved when there is no player or autoplay has already been triggered.
                if (p != null && !activity.autoplayTriggered) {
                    long pos = p.getCurrentPosition();
                    long dur = activity.player.getDuration();
                    // Positions under 5 seconds return without any write.
                    if (pos < 5000) return;
                    long clampedPos = VideoPlayerActivity.clampPosition(pos, dur);
                    // A title counts as ended if the threshold check passes or less than 5 seconds
                    // remain. With duration 2,700,000 and position 2,697,000, 3000 ms remain, so
                    // ended is true. A non-positive duration relies on the threshold check alone.
                    boolean ended = VideoPlayerActivity.isThresholdReached(pos, dur) || (dur > 0 && dur - pos <= 5000);
                    FilmEntity f = activity.film;
                    if (f != null) {
                        int id = f.id;
                        boolean fav = f.favorite;
                        FilmSaveTask2 task = new FilmSaveTask2(activity, id, clampedPos, dur, ended, fav);
                        ExecutorService exec = activity.backgroundExecutor;
                        // The save runs on the background executor while it accepts work,
                        // otherwise synchronously on this callback's thread.
                        if (exec != null && !exec.isShutdown()) exec.execute(task);
                        else task.run();
                    }
                }
            } else activity.savePlaybackProgressAndFinish();
            return;
        }
        // An idle state refreshes navigation only outside series playback.
        if (i == 1 && !activity.isSeries) activity.updateEpisodeNavigation();
    }

    @Override
    public final void onPlayerError(PlaybackException error) {
        VideoPlayerActivity activity = this.activity;
        // Navigation is refreshed even for errors that are then ignored.
        activity.updateEpisodeNavigation();
        // Errors during a deliberate stop or while the activity is closing are dropped, so no
        // recovery starts on an activity that is going away.
        if (activity.finishing || activity.isFinishing()) {
            Log.d("VideoPlayerActivity", "[PLAYER-ERROR] Ignor\u00e9 (arr\u00eat volontaire ou activit\u00e9 en fermeture)");
            return;
        }
        Log.e("VideoPlayerActivity", "[PLAYER-ERROR] ===== ERREUR PLAYER D\u00c9TECT\u00c9E =====");
        Log.e("VideoPlayerActivity", "[PLAYER-ERROR] Type d'erreur: " + error.getClass().getSimpleName());
        Log.e("VideoPlayerActivity", "[PLAYER-ERROR] Code d'erreur: " + error.errorCode);
        Log.e("VideoPlayerActivity", "[PLAYER-ERROR] Message: " + error.getMessage());
        String urlPreview = "UNKNOWN";
        String currentUri = activity.currentUri;
        if (currentUri != null) {
            // Only the first 50 characters of the URI are logged, and the ellipsis is appended
            // even when the URI is shorter.
            urlPreview = currentUri.substring(0, Math.min(50, currentUri.length())) + "...";
        }
        Log.e("VideoPlayerActivity", "[PLAYER-ERROR] URL actuelle: " + urlPreview);
        // Only decoder-init errors (4001) and bad HTTP status errors are checked for an HTTP
        // response code; all other errors go straight to the handlers below.
        if (error.errorCode == 4001 || error.errorCode == PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS) {
            Throwable cause = error.getCause();
            Log.w("VideoPlayerActivity", "[PLAYER-ERROR] Erreur d\u00e9codeur d\u00e9tect\u00e9e");
            if (cause instanceof HttpDataSource.InvalidResponseCodeException) {
                HttpDataSource.InvalidResponseCodeException responseError = (HttpDataSource.InvalidResponseCodeException) cause;
                Log.w("VideoPlayerActivity", "[PLAYER-ERROR] Code de r\u00e9ponse HTTP: " + responseError.responseCode);
                // HTTP 458 means the session expired: re-authenticate in the background.
                if (responseError.responseCode == 458) {
                    Log.w("VideoPlayerActivity", "[PLAYER-ERROR] Session expir\u00e9e (code 458), tentative de r\u00e9authentification...");
                    // The re-authentication runs on a plain new thread, and returning here skips
                    // every later recovery step for this error.
                    PlayerTaskRunnable reAuthTask = new PlayerTaskRunnable(activity, 2);
                    new Thread(reAuthTask).start();
                    return;
                }
            }
        }
        // The audio handler and then the video handler get first claim; a true result means the
        // error is handled and the chain stops.
        if (VideoPlayerActivity.handleAudioPlaybackError(activity, error)) return;
        if (VideoPlayerActivity.handleVideoPlaybackError(activity, error)) return;
        String errorMessage = error.getMessage();
        Throwable rootCause = VideoPlayerActivity.getRootCause(error);
        Log.d("VideoPlayerActivity", "[PLAYER-ERROR] Analyse SSL - Error message: " + errorMessage);
        Log.d("VideoPlayerActivity", "[PLAYER-ERROR] Analyse SSL - Root cause type: " + rootCause.getClass().getSimpleName());
        // Detection relies on text in the message, and the flag limits this to one attempt per
        // activity. Text tracks (type 3) lose their overrides and are disabled, then the player is
        // prepared again. If that throws, the chain goes on.
        if (!activity.subtitleRetryAttempted && errorMessage != null && errorMessage.contains("ParserException")) {
            activity.subtitleRetryAttempted = true;
            Log.w("VideoPlayerActivity", "[PLAYER-ERROR] ParserException d\u00e9tect\u00e9e - Retry sans sous-titres");
            try {
                TrackSelectionParameters newParams = activity.player.getTrackSelectionParameters().buildUpon().clearOverridesOfType(3).setTrackTypeDisabled(3, true).build();
                activity.player.setTrackSelectionParameters(newParams);
                activity.player.prepare();
                return;
            } catch (Exception e2) {
                Log.e("VideoPlayerActivity", "[PLAYER-ERROR] \u00c9chec retry sans TEXT: " + e2.getMessage());
            }
        }
        // An SSL failure is recognised either from the root cause type or from text in the
        // top-level message.
        boolean isSslError = rootCause instanceof SSLHandshakeException || (errorMessage != null && errorMessage.contains("SSLHandshakeException")) || (errorMessage != null && errorMessage.contains("Trust anchor for certification path not found"));
        Log.d("VideoPlayerActivity", "[PLAYER-ERROR] isSSLError: " + isSslError);
        if (isSslError) {
            String httpUrl;
            String currentUrl = activity.getIntent().getStringExtra("videoUrl");
            Log.i("VideoPlayerActivity", "[SSL-FALLBACK] Erreur SSL d\u00e9tect\u00e9e, pr\u00e9paration fallback HTTP");
            Log.i("VideoPlayerActivity", "[SSL-FALLBACK] URL HTTPS courante: " + (currentUrl != null ? currentUrl.substring(0, Math.min(50, currentUrl.length())) + "..." : "NULL"));
            // Only an HTTPS URL from the intent is rewritten. replace changes every occurrence of
            // the prefix, and the retry is posted to the UI thread with mode 0.
            if (currentUrl != null && currentUrl.startsWith("https://")) {
                httpUrl = currentUrl.replace("https://", "http://");
                Log.w("VideoPlayerActivity", "[SSL-FALLBACK] Tentative fallback HTTP: " + httpUrl.substring(0, Math.min(50, httpUrl.length())) + "...");
                activity.runOnUiThread(new PlayerRetryRunnable(this, httpUrl, 0));
                return;
            } else {
                Log.e("VideoPlayerActivity", "[SSL-FALLBACK] Impossible: URL n'est pas HTTPS ou est null");
            }
        }
        // Once the HLS attempt has been made, a parser failure goes back to the saved original
        // URL. Clearing currentVideoUrl first keeps this branch from firing again until the field
        // is set again.
        if ((rootCause instanceof ParserException) && activity.hlsFallbackTried && activity.currentVideoUrl != null) {
            Log.w("VideoPlayerActivity", "[HLS-FALLBACK] ParserException sur M3U8 - retour \u00e0 l'URL originale MKV");
            String originalUrl = activity.currentVideoUrl;
            activity.currentVideoUrl = null;
            activity.runOnUiThread(new PlayerRetryRunnable(this, originalUrl, 1));
            return;
        }
        // This block only logs diagnostics: it lists every track group and format, and any
        // exception while reading tracks is swallowed so the chain continues.
        if ((rootCause instanceof ParserException) || (errorMessage != null && errorMessage.contains("ParserException"))) {
            Log.e("VideoPlayerActivity", "[MKV-DIAG] ParserException rencontr\u00e9e. Pistes actuelles:");
            try {
                Iterator<Tracks.Group> it = activity.player.getCurrentTracks().getGroups().listIterator(0);
                while (it.hasNext()) {
                    Tracks.Group g = it.next();
                    Log.e("VideoPlayerActivity", "[MKV-DIAG] group type=" + g.getType() + ", length=" + g.length);
                    for (int i = 0; i < g.length; i++) {
                        Format f = g.getTrackFormat(i);
                        Log.e("VideoPlayerActivity", "[MKV-DIAG]  - i=" + i + ", lang=" + f.language + ", mime=" + f.sampleMimeType + ", label=" + f.label + ", sel=" + g.isTrackSelected(i) + ", sup=" + g.isTrackSupported(i));
                    }
                }
            } catch (Exception diagEx) {
            }
        }
        // The HLS retry is tried at most once; the flag is set before conversion, so a null result
        // still counts as the attempt.
        if (!activity.hlsFallbackTried) {
            activity.hlsFallbackTried = true;
            String origUrl = activity.getIntent().getStringExtra("videoUrl");
            if (origUrl != null) {
                String hlsUrl = VideoPlayerActivity.toHlsUrl(origUrl);
                if (hlsUrl != null) {
                    Log.w("VideoPlayerActivity", "[FALLBACK] Tentative HLS/AVC: " + hlsUrl);
                    activity.runOnUiThread(new PlayerRetryRunnable(this, hlsUrl, 2));
                    return;
                }
            }
        }
        // No recovery applied if control reaches here; what follows only logs player and network
        // state before the error task takes over.
        Log.e("VideoPlayerActivity", "[PLAYER-ERROR] Erreur non g\u00e9r\u00e9e - fermeture de l'activit\u00e9");
        Log.i("VideoPlayerActivity", "[HEALTH-CHECK] ===== DIAGNOSTIC LECTEUR =====");
        if (activity.player == null) Log.w("VideoPlayerActivity", "[HEALTH-CHECK] Player: NULL");
        else {
            try {
                Log.i("VideoPlayerActivity", "[HEALTH-CHECK] \u00c9tat de lecture: " + VideoPlayerActivity.playbackStateName(activity.player.getPlaybackState()));
                Log.i("VideoPlayerActivity", "[HEALTH-CHECK] Play when ready: " + activity.player.getPlayWhenReady());
                Log.i("VideoPlayerActivity", "[HEALTH-CHECK] En lecture: " + activity.player.isPlaying());
                long pos = activity.player.getCurrentPosition();
                long dur = activity.player.getDuration();
                Log.i("VideoPlayerActivity", "[HEALTH-CHECK] Position: " + pos + "ms");
                Log.i("VideoPlayerActivity", "[HEALTH-CHECK] Dur\u00e9e: " + dur + "ms");
                // Progress is logged only when the duration is positive; for example, 30000 of
                // 120000 ms prints 25.0%.
                if (dur > 0) Log.i("VideoPlayerActivity", "[HEALTH-CHECK] Progression: " + String.format("%.1f%%", Float.valueOf((((float) pos) / ((float) dur)) * 100.0f)));
                String streamPreview = "UNKNOWN";
                if (activity.currentUri != null) {
                    streamPreview = activity.currentUri.substring(0, Math.min(90, activity.currentUri.length())) + "...";
                }
                Log.i("VideoPlayerActivity", "[HEALTH-CHECK] URL stream: " + streamPreview);
                // Any exception in this block is caught and logged, so the final error task is
                // posted whether the diagnostic succeeds or not.
                ConnectivityManager cm = (ConnectivityManager) activity.getSystemService("connectivity");
                NetworkInfo netInfo = cm.getActiveNetworkInfo();
                boolean hasNet = netInfo != null && netInfo.isConnectedOrConnecting();
                Log.i("VideoPlayerActivity", "[HEALTH-CHECK] R\u00e9seau connect\u00e9: " + hasNet);
                if (netInfo != null) Log.i("VideoPlayerActivity", "[HEALTH-CHECK] Type r\u00e9seau: " + netInfo.getTypeName());
            } catch (Exception e5) {
                Log.e("VideoPlayerActivity", "[HEALTH-CHECK] Erreur lors du diagnostic: " + e5.getMessage());
            }
            Log.i("VideoPlayerActivity", "[HEALTH-CHECK] ===== FIN DIAGNOSTIC =====");
        }
        activity.runOnUiThread(new PlaybackErrorTask(this, 0));
    }

    @Override
    public final void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int i) {
        VideoPlayerActivity activity = this.activity;
        // Only seeks (reason 1) and seek adjustments (reason 2) outside series playback count.
        // They record the wall-clock time in lastPosition and cancel any pending auto-hide task.
        if (activity.isSeries || !(i == 1 || i == 2)) return;
        activity.lastPosition = System.currentTimeMillis();
        PlayerTaskRunnable hideTask = activity.autoHideTask;
        if (hideTask != null) {
            activity.handler.removeCallbacks(hideTask);
            activity.autoHideTask = null;
        }
    }

    @Override
    public final void onVideoSizeChanged(VideoSize size) {
        // Every reported size is logged. A zero width or height posts a PlaybackErrorTask with
        // mode 1 on the activity's handler after 2 seconds, and a real size goes to the activity's
        // size update.
        Log.d("VideoPlayerActivity", String.format("Taille vid\u00e9o : %dx%d", Integer.valueOf(size.width), Integer.valueOf(size.height)));
        // An empty size is not final yet; check again a little later.
        if (size.width == 0 || size.height == 0) this.activity.handler.postDelayed(new PlaybackErrorTask(this, 1), 2000L);
        else VideoPlayerActivity.updateVideoSizeInfo(this.activity, size);
    }
}
