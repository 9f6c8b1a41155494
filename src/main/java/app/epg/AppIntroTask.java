/*
 * Runs one of several deferred actions chosen by type, taking its inputs from four untyped fields
 * that run casts as needed. Type 0 handles an audio sink error on the TV player. It accepts at
 * most one error per 6 seconds, resets the playback state, and then forces a stereo downmix,
 * retries, rebuilds for passthrough, or drops passthrough. Types 1 and 2 start a PlaybackTracker
 * thread with the database for a film or a series, then open it. Any other type, such as the 4 set
 * by the URL constructor, turns a verified M3U URL into a playlist load in the intro activity.
 */
package app.epg;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import androidx.media3.common.Format;

import app.analytics.PlaybackTracker;
import app.history.FilmsHistoryAdapter.ChannelViewHolder;
import app.history.FilmsHistoryAdapter;
import app.onboarding.tasks.M3uLoadTask;
import app.onboarding.tasks.PlaylistLoadRequest;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;

import java.net.URL;
import java.util.Iterator;
import java.util.List;

/**
 * Each case casts the fields its own way, so a type paired with the wrong objects fails with a
 * ClassCastException when run executes, not when the task is built.
 */
public final class AppIntroTask implements Runnable {
    public final int type;
    public final Object target;
    public final Object payload;
    public final Object detail;
    public final Object extra;

    /**
     * The caller must put objects in the slots the matching case casts: type 1 expects the
     * adapter, the film, the view holder and the activity in target, payload, detail and extra.
     */
    public AppIntroTask(int type, Object target, Object payload, Object detail, Object extra) {
        this.type = type;
        this.target = target;
        this.payload = payload;
        this.detail = detail;
        this.extra = extra;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Object detail = this.detail;
        Object extra = this.extra;
        Object payload = this.payload;
        Object target = this.target;
        switch (this.type) {
            case 0:
                VideoPlayerActivity_TV videoPlayerActivity_TV = (VideoPlayerActivity_TV) target;
                long elapsedRealtime = SystemClock.elapsedRealtime();
                // An error within 6000 ms of the last accepted one is dropped and changes nothing.
                // With errors at 10000, 13000 and 16500 ms, the second is ignored and the third is
                // handled, because 16500 - 10000 = 6500.
                if (elapsedRealtime - videoPlayerActivity_TV.lastGroupStartMs >= 6000) {
                    videoPlayerActivity_TV.lastGroupStartMs = elapsedRealtime;
                    videoPlayerActivity_TV.lastGroupEndMs = elapsedRealtime + 8000;
                    Handler handler = videoPlayerActivity_TV.mainHandler2;
                    // The pending controlsState callback is removed from the handler before the
                    // reference is cleared, so it cannot run after the reset below.
                    if (handler != null) {
                        DeferredAction deferredAction = videoPlayerActivity_TV.controlsState;
                        if (deferredAction != null) {
                            handler.removeCallbacks(deferredAction);
                        }
                    }
                    videoPlayerActivity_TV.controlsState = null;
                    videoPlayerActivity_TV.isPrepared = false;
                    // -9223372036854775807 is Long.MIN_VALUE + 1, the value media3 uses as
                    // C.TIME_UNSET.
                    videoPlayerActivity_TV.lastPositionMs5 = -9223372036854775807L;
                    videoPlayerActivity_TV.autoHide = false;
                    videoPlayerActivity_TV.lastPositionMs3 = 0L;
                    Format format = (Format) detail;
                    // More than two channels counts as multichannel; a null format counts as not.
                    boolean multichannel = format != null && format.channelCount > 2;
                    boolean controlsEnabled = videoPlayerActivity_TV.isControlsEnabled();
                    String reason = (String) extra;
                    // This branch runs when neither controls nor passthrough is active, or once
                    // the last branch has set fullscreenMode, so every error accepted after
                    // passthrough is dropped comes here.
                    if ((!controlsEnabled && !videoPlayerActivity_TV.audioPassthroughActive) || videoPlayerActivity_TV.fullscreenMode) {
                        // The downmix is forced only while downmixEnabled is false; a later
                        // multichannel error finds it true and falls to the plain retry.
                        if (multichannel && !videoPlayerActivity_TV.downmixEnabled) {
                            videoPlayerActivity_TV.downmixEnabled = true;
                            Log.w("VideoPlayerActivity_TV", "Audio sink error (" + reason + "): forcing stereo downmix and rebuilding");
                            videoPlayerActivity_TV.reinitializePlayer();
                        } else {
                            Log.w("VideoPlayerActivity_TV", AppHelpers.concat3("Audio sink error (", reason, "): retrying playback"), (Exception) payload);
                            // Live streams restart with a reason tag; other content goes back
                            // through startPlayback.
                            if (videoPlayerActivity_TV.isLiveStream()) {
                                videoPlayerActivity_TV.restartStream("audio-sink-error");
                            } else {
                                videoPlayerActivity_TV.startPlayback();
                            }
                        }
                    } else if (videoPlayerActivity_TV.isSeekHintActive(elapsedRealtime)) {
                        videoPlayerActivity_TV.retryCount++;
                        videoPlayerActivity_TV.lastPositionMs = elapsedRealtime;
                        Log.w("VideoPlayerActivity_TV", "Audio sink error (" + reason + "): retrying passthrough by rebuilding");
                        videoPlayerActivity_TV.reinitializePlayer();
                    } else {
                        // Setting fullscreenMode here sends the next accepted error into the first
                        // branch.
                        videoPlayerActivity_TV.fullscreenMode = true;
                        videoPlayerActivity_TV.isAudioMode = true;
                        videoPlayerActivity_TV.audioPassthroughActive = false;
                        Log.w("VideoPlayerActivity_TV", "Audio sink error (" + reason + "): disabling passthrough and rebuilding");
                        videoPlayerActivity_TV.restartPlaybackAfterPassthrough();
                    }
                }
                break;
            case 1:
                FilmsHistoryAdapter filmsHistoryAdapter = (FilmsHistoryAdapter) target;
                FilmEntity filmEntity = (FilmEntity) payload;
                ChannelViewHolder channelViewHolder = (ChannelViewHolder) detail;
                FilmsActivity filmsActivity = (FilmsActivity) extra;
                Context context = filmsHistoryAdapter.context;
                try {
                    // The tracker thread starts only when checkAndReopen returns true; code 13
                    // marks a film, and a database error is just logged.
                    if (AppDatabase.checkAndReopen(context)) {
                        new Thread(new PlaybackTracker(filmsHistoryAdapter, AppDatabase.getInstance(context), filmEntity, channelViewHolder, filmsActivity, 13)).start();
                    }
                } catch (Exception e) {
                    Log.e("FilmsHistoryAdapter", "Erreur lors de l'accÃ¨s Ã  la base de donnÃ©es", e);
                }
                // selectFilm runs on the calling thread whether or not the tracker started, and
                // does not wait for it.
                filmsActivity.selectFilm(filmEntity);
                break;
            case 2:
                // This case follows the type 1 flow for a series, with code 14, and ends in
                // showSerieDetails.
                FilmsHistoryAdapter seriesAdapter = (FilmsHistoryAdapter) target;
                SerieEntity serieEntity = (SerieEntity) payload;
                ChannelViewHolder seriesHolder = (ChannelViewHolder) detail;
                FilmsActivity seriesActivity = (FilmsActivity) extra;
                Context seriesContext = seriesAdapter.context;
                try {
                    if (AppDatabase.checkAndReopen(seriesContext)) {
                        new Thread(new PlaybackTracker(seriesAdapter, AppDatabase.getInstance(seriesContext), serieEntity, seriesHolder, seriesActivity, 14)).start();
                    }
                } catch (Exception e) {
                    Log.e("FilmsHistoryAdapter", "Erreur lors de l'accÃ¨s Ã  la base de donnÃ©es", e);
                }
                seriesActivity.showSerieDetails(serieEntity);
                break;
            default:
                AppIntroActivity appIntroActivity = (AppIntroActivity) target;
                // All work is skipped once the activity is finishing or destroyed, so no dialog or
                // load task is started for it.
                if (!appIntroActivity.isFinishing() && !appIntroActivity.isDestroyed()) {
                    // extra is the verified URL and payload the one first requested; if they
                    // differ, a fallback URL was chosen.
                    Log.d("AppIntroActivity", "[PROCESS URL] M3U URL verified: ".concat(((String) extra).equals((String) payload) ? "no change" : "with fallback"));
                    appIntroActivity.applyStreamFormatFromUrl((String) extra);
                    Log.d("AppIntroActivity", "[PROCESS URL] Showing loading dialog...");
                    appIntroActivity.showLoadingDialog();
                    String playlistName = appIntroActivity.getString(R.string.default_m3u_playlist_name);
                    try {
                        String path = new URL((String) extra).getPath();
                        if (path != null && path.contains("/")) {
                            String fileName = path.substring(path.lastIndexOf("/") + 1);
                            if (fileName.contains(".")) {
                                fileName = fileName.substring(0, fileName.lastIndexOf("."));
                            }
                            playlistName = fileName;
                        }
                    } catch (Exception e) {
                        Log.e("AppIntroActivity", "Error extracting playlist name from URL", e);
                    }
                    Log.d("AppIntroActivity", "[PROCESS URL] Extracted playlist name: " + playlistName);
                    // The verified URL is loaded as M3U, the three middle slots are null, and
                    // detail, the constructor's requestExtra, fills the last slot.
                    PlaylistLoadRequest playlistLoadRequest = new PlaylistLoadRequest(playlistName, "M3U", (String) extra, null, null, null, (String) detail);
                    Log.d("AppIntroActivity", "[PROCESS URL] Starting LoadM3UTask...");
                    try {
                        // The task is stored on the activity before the import service starts and
                        // before execute; any failure in this block is only logged.
                        appIntroActivity.m3uLoadTask = new M3uLoadTask(appIntroActivity);
                        Log.d("AppIntroActivity", "[PROCESS URL] LoadM3UTask instance created");
                        appIntroActivity.startPlaylistImportService(playlistName);
                        appIntroActivity.m3uLoadTask.execute(playlistLoadRequest);
                        Log.d("AppIntroActivity", "[PROCESS URL] LoadM3UTask.execute() called");
                        Log.d("AppIntroActivity", "[PROCESS URL] LoadM3UTask status: " + appIntroActivity.m3uLoadTask.getStatus());
                    } catch (Exception e) {
                        Log.e("AppIntroActivity", "[PROCESS URL] ERROR creating or executing LoadM3UTask", e);
                    }
                }
                break;
        }
    }

    /**
     * Builds a type 4 task for the default branch: verifiedUrl goes to extra, originalUrl to
     * payload and requestExtra to detail.
     */
    public AppIntroTask(AppIntroActivity appIntroActivity, String verifiedUrl, String originalUrl, String requestExtra) {
        this.type = 4;
        this.target = appIntroActivity;
        this.extra = verifiedUrl;
        this.payload = originalUrl;
        this.detail = requestExtra;
    }
}
