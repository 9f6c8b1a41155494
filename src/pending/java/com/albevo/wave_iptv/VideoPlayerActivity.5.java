package com.albevo.wave_iptv;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.annotation.Nullable;
import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.MediaItem;
import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.Tracks;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.audio.AudioCapabilities;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;
import com.albevo.wave_iptv.ui.views.PreviewDotsLoadingView;

import collect.ImmutableLists;
import app.util.AppPreferences;
import app.util.OverlayHost;
import app.iptv.HlsUrlDetector;
import app.dialog.AppDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import opensubtitles.OpenSubtitlesLanguage;

import app.epg.AutoplayListener;
import app.epg.BackgroundTask2;
import app.epg.DispatchTask2;
import app.analytics.DpadSeekController;
import app.epg.FilmLoader;
import app.framerate.FrameRateEstimator;
import app.epg.PlaybackWatchdog;
import app.epg.PlayerActionTask3;
import app.epg.PlayerTask;
import app.epg.PlayerTaskRunnable;
import app.epg.TrackCandidate;

import app.epg.PlaybackSession;

public class VideoPlayerActivity
        extends BaseActivity
        implements OverlayHost {

    public TextView titleView;
    public TextView dateTimeView;
    public AppDialog dialog;
    public DefaultTrackSelector trackSelector;
    public PreviewDotsLoadingView loadingView;
    public ArrayList subtitleColors;
    public DpadSeekController playbackState;
    public FilmEntity film;
    public EpisodeEntity episode;
    public AudioCapabilities audioCapabilities;
    public String artist;
    public int currentIndex;
    public boolean audioPassthroughEnabled;
    public String contentTitle;
    public JSONObject streamInfo;
    public boolean audioPassthroughAvailable;
    public boolean audioPassthrough;
    public LinearLayout autoplayButtonContainer;
    public boolean audioFallbackPcm;
    public boolean audioOutputChanged;
    public String episodeId;
    public int serieId;
    public Map<Integer, List<EpisodeEntity>> episodesBySeason;
    public ExecutorService backgroundExecutor3;
    public PlaybackWatchdog autoplayFallback;
    public FrameRateEstimator frameRateHelper;
    public PlayerTaskRunnable afrRecoveryTask;
    public TextView audioCodecView;
    public TextView audioBitrateView;
    public RecyclerView relatedList;
    public ExoPlayer player;
    public PlayerView playerView;
    public PlayerTaskRunnable autoHideTask;
    public final Handler handler = new Handler();
    public final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();
    public boolean autoplayEnabled = true;
    public final Handler mainHandler2 = new Handler(Looper.getMainLooper());
    public boolean resumed = false;
    public boolean afrActive = false;
    public int afrRetries = 0;
    public boolean controlsShown = false;
    public MediaItem.SubtitleConfiguration subtitleConfig;
    public String selectedSubtitleId;
    public volatile boolean cancelled;
    public String selectedSubtitleLabel;
    public volatile List<OpenSubtitlesLanguage> availableSubtitles;
    public int errorCount;
    public boolean hlsCheckStarted;
    public boolean frameRateLocked;
    public float lockedRate;
    public String lastErrorMessage;
    public String lockedDisplayMode;
    public float lockedRefreshRate;
    public boolean autoSubtitlesEnabled;
    public final PlaybackSession playbackSession;
    public long userId;
    public long playlistId;
    public long bufferedPositionMs;
    public final float[] frameRates;
    public String currentUri;
    public boolean isSeries;
    public final HashMap trackCache;
    public final HashSet failedTracks;
    public ExecutorService backgroundExecutor2;
    public final AutoplayListener autoplayListener;
    public long pendingAutoplayMs;
    public boolean userToggledLoop;

    public final void scheduleRecovery(long delayMs) {
        if (!afrActive) return;

        if (afrRecoveryTask == null) {
            afrRecoveryTask = new PlayerTaskRunnable(this, 1);
        }
        // Removing the pending task first keeps a single recovery callback queued, however often
        // this is called.
        mainHandler2.removeCallbacks(afrRecoveryTask);
        // Negative delays are clamped to zero and run as soon as possible.
        mainHandler2.postDelayed(afrRecoveryTask,
                Math.max(0L, delayMs));
    }

    public final boolean isPassthroughSupported(Format format) {
        // Passthrough counts only while it is enabled, available and not forced back to PCM, and
        // only for formats whose MIME type maps to a known encoding.
        if (!isAudioPassthroughActive() || format == null) {
            return false;
        }
        int encoding = getAudioFormatType(format.sampleMimeType);
        if (encoding == C.ENCODING_INVALID || audioCapabilities == null) {
            return false;
        }
        // A failure while querying the capabilities is treated as no support instead of breaking
        // track selection.
        try {
            return audioCapabilities.supportsEncoding(encoding);
        } catch (Exception ignored) {
            return false;
        }
    }

    public final void recoverAfrRetry(String source) {
        if (!afrActive) return;
        // Retries stop once the recovery window has closed, even if the retry limit has not been
        // reached.
        if (!isRecoveryWindowOpen()) {
            clearFrameRateState("timeout");
            return;
        }
        // The counter increments before the limit check, so at most 24 retries run per AFR
        // session; the 25th call ends it with "retry-limit".
        int attempt = ++afrRetries;
        if (attempt > 24) {
            clearFrameRateState("retry-limit");
            return;
        }
        Log.d("VideoPlayerActivity", String.format(Locale.US,
                "AFR recovery retry=%d reason=%s state=%s playWhenReady=%s resumed=%s",
                attempt,
                source,
                player != null ? playbackStateName(player.getPlaybackState()) : "NO_PLAYER",
                player != null && player.getPlayWhenReady(),
                resumed));
        // Each retry reschedules itself 250 ms later; with 24 attempts that is about 6 seconds of
        // retries at most.
        scheduleRecovery(250L);
    }

    public final void selectAudioTrack(Tracks tracks) {
        boolean allowPassthrough = isAudioPassthroughActive();
        TrackCandidate best = null;

        for (Tracks.Group group : tracks.getGroups()) {
            if (group.getType() != C.TRACK_TYPE_AUDIO) {
                continue;
            }

            for (int trackIndex = 0; trackIndex < group.length; trackIndex++) {
                if (!group.isTrackSupported(trackIndex)) {
                    continue;
                }

                Format format = group.getTrackFormat(trackIndex);
                // Every candidate gets the same MAX_VALUE score here, so the ranking rests on the
                // format and passthrough support alone.
                TrackCandidate candidate = new TrackCandidate(
                        group, trackIndex, format, Integer.MAX_VALUE, isPassthroughSupported(format)
                );

                // The comparison keeps whichever candidate isLowerQualityThan favours; on ties the
                // first supported track found stays selected.
                if (best == null || candidate.isLowerQualityThan(best, allowPassthrough)) {
                    best = candidate;
                }
            }
        }

        // With no supported audio track, the current selection parameters are left unchanged.
        if (best == null) {
            return;
        }

        TrackSelectionOverride override =
                new TrackSelectionOverride(best.group.getMediaTrackGroup(),
                        ImmutableLists.of(best.groupIndex)
                );

        // Existing audio overrides are cleared first so only this one track override stays in
        // effect for the audio type.
        TrackSelectionParameters params =
                player.getTrackSelectionParameters()
                        .buildUpon()
                        .clearOverridesOfType(C.TRACK_TYPE_AUDIO)
                        .setOverrideForType(override)
                        .build();

        player.setTrackSelectionParameters(params);
    }

    public final TrackSelectionOverride findAudioOverride(
            Tracks tracks,
            @Nullable String language,
            int channelCount,
            @Nullable String sampleMimeType
    ) {
        boolean allowPassthrough = isAudioPassthroughActive();
        TrackCandidate best = null;

        for (Tracks.Group group : tracks.getGroups()) {
            if (group.getType() != C.TRACK_TYPE_AUDIO) {
                continue;
            }

            for (int trackIndex = 0; trackIndex < group.length; trackIndex++) {
                if (!group.isTrackSupported(trackIndex)) {
                    continue;
                }

                Format format = group.getTrackFormat(trackIndex);
                // A null language, a channel count of zero or less, or a null MIME type each match
                // any track, so passing all three as wildcards ranks every supported track.
                boolean languageMatch = language == null || TextUtils.equals(format.language, language);
                boolean channelMatch = channelCount <= 0 || format.channelCount == channelCount;
                boolean mimeMatch = sampleMimeType == null || TextUtils.equals(format.sampleMimeType, sampleMimeType);

                if (languageMatch && channelMatch && mimeMatch) {
                    TrackCandidate candidate = new TrackCandidate(
                            group, trackIndex, format, 0, isPassthroughSupported(format)
                    );

                    if (best == null || candidate.isLowerQualityThan(best, allowPassthrough)) {
                        best = candidate;
                    }
                }
            }
        }

        // Null means no supported track met the filters; the caller decides the fallback.
        if (best == null) {
            return null;
        }

        return new TrackSelectionOverride(best.group.getMediaTrackGroup(), ImmutableLists.of(best.groupIndex));
    }

    public final boolean isDialogShowing() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * A failure while saving the preference is ignored, so the toggle never interrupts playback.
     */
    public final void saveOpenSubtitlesEnabled(boolean enabled) {
        try {
            SharedPreferences prefs = getSharedPreferences("IPTVPrefs", MODE_PRIVATE);
            prefs.edit().putBoolean("open_subtitles_enabled", enabled).apply();
        } catch (Exception ignored) {
        }
    }

    public final void reattachPlayerListeners() {
        // Autoplay wiring applies only to series playback with a live player.
        if (player == null || !isSeries) {
            return;
        }

        autoplayEnabled = AppPreferences.getInstance(this).isAutoplayEnabled();

        // The listener is removed before it is added so repeated calls never register it twice.
        player.removeListener(autoplayListener);
        player.addListener(autoplayListener);

        // Any previous watchdog is removed from the queue before a new one replaces it, so only
        // one runs.
        if (autoplayFallback != null) {
            handler.removeCallbacks(autoplayFallback);
        }

        // The pending autoplay time resets so the new watchdog starts from a clean state.
        pendingAutoplayMs = 0L;
        autoplayFallback = new PlaybackWatchdog(this);
        handler.post(autoplayFallback);

        schedulePlaybackTracking();
    }

    public final EpisodeEntity findNextEpisode() {
        if (episode == null || episodesBySeason == null) {
            return null;
        }

        int currentSeason = episode.seasonNumber;
        int currentEpisode = episode.episodeNumber;

        List<EpisodeEntity> currentSeasonEpisodes = episodesBySeason.get(currentSeason);
        if (currentSeasonEpisodes != null) {
            EpisodeEntity nextSameSeason = null;
            int lowestNumber = Integer.MAX_VALUE;

            // The next episode in the same season is the smallest number above the current one, so
            // gaps in numbering are skipped and list order does not matter.
            for (EpisodeEntity candidate : currentSeasonEpisodes) {
                int candidateNumber = candidate.episodeNumber;
                if (candidateNumber > currentEpisode && candidateNumber < lowestNumber) {
                    lowestNumber = candidateNumber;
                    nextSameSeason = candidate;
                }
            }

            if (nextSameSeason != null) {
                return nextSameSeason;
            }
        }

        // Season numbers are sorted so "next season" is the next larger key, not the next key in
        // map order.
        ArrayList<Integer> seasons = new ArrayList<>(episodesBySeason.keySet());
        Collections.sort(seasons);

        int nextSeasonIndex = -1;
        for (int index = 0; index < seasons.size(); index++) {
            // This compares boxed Integer against int and so unboxes to a value comparison; if the
            // current season is missing from the map, the index stays -1 and null is returned.
            if (seasons.get(index) == currentSeason) {
                nextSeasonIndex = index + 1;
                break;
            }
        }

        if (nextSeasonIndex >= 0 && nextSeasonIndex < seasons.size()) {
            List<EpisodeEntity> nextSeasonEpisodes =
                    episodesBySeason.get(seasons.get(nextSeasonIndex));
            if (nextSeasonEpisodes != null && !nextSeasonEpisodes.isEmpty()) {
                // This sorts the stored list in place, so the order in episodesBySeason changes
                // too.
                Collections.sort(nextSeasonEpisodes, new androidx.media3.datasource.cache.a_2(25));
                return nextSeasonEpisodes.get(0);
            }
        }

        return null;
    }

    public final void ensureHlsUrl() {
        // Runs once per stream: the flag is set before the background check and reset only when
        // the URL turns out to be empty.
        if (hlsCheckStarted) return;

        String originalUrl = getStreamUrl();
        // Empty URLs and URLs already recognised as HLS need no probe.
        if (TextUtils.isEmpty(originalUrl) || HlsUrlDetector.isHlsUrl(originalUrl)) return;

        hlsCheckStarted = true;

        String urlSnapshot = getStreamUrl();
        if (TextUtils.isEmpty(urlSnapshot)) {
            hlsCheckStarted = false;
            return;
        }

        // The executor is created lazily and reused, so probes run one at a time.
        if (backgroundExecutor3 == null) {
            backgroundExecutor3 = Executors.newSingleThreadExecutor();
        }
        backgroundExecutor3.submit(new PlayerTask(this, urlSnapshot, 0));
    }

    @Nullable
    public final OpenSubtitlesLanguage findAvailableSubtitle(@Nullable String languageCode) {
        if (TextUtils.isEmpty(languageCode)) return null;
        // The volatile field is read once into a local so the null check and the loop see the same
        // list even if another thread replaces it.
        List<OpenSubtitlesLanguage> list = availableSubtitles;
        if (list == null || list.isEmpty()) return null;
        for (OpenSubtitlesLanguage lang : list) {
            // Language codes match case-insensitively, and null entries in the list are skipped.
            if (lang != null && languageCode.equalsIgnoreCase(lang.code)) {
                return lang;
            }
        }
        return null;
    }

    public final long loadAudioOffset(@Nullable String contentId) {
        // A null or empty id has no stored offset; the default is 0 ms.
        if (contentId == null || contentId.isEmpty()) {
            return 0L;
        }
        SharedPreferences prefs =
                getSharedPreferences("AudioOffsetPrefs", MODE_PRIVATE);
        // Offsets are stored per content under "offset_" + id and rounded before use.
        long storedDelay =
                prefs.getLong("offset_".concat(contentId), 0L);
        return roundDelayMs(storedDelay);
    }

    public final boolean isAudioPassthroughActive() {
        return audioPassthroughEnabled && audioPassthroughAvailable && !audioFallbackPcm;
    }

    public final void startFromIntent() {
        Intent intent = getIntent();
        String episodeId = intent.getStringExtra("episodeId");
        int filmId = intent.getIntExtra("filmId", -1);

        // An episode id takes priority over a film id when both are present; with neither, the
        // activity shows an error and closes.
        if (episodeId != null) {
            startEpisodeFromIntent();
        } else if (filmId != -1) {
            currentIndex = filmId;
            startFilmFromIntent(filmId);
        } else {
            Toast.makeText(this, getString(R.string.toast_erreur_contenu_invalide), Toast.LENGTH_SHORT).show();
            finish();
        }

        // The follow-up task runs 500 ms after either start path, even when finish() was called.
        handler.postDelayed(new PlayerActionTask3(this, 11), 500);
    }

    public final void showLoadingIndicator() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.startIfNotAnimating();
        }
    }

    public final void scheduleLoad(String uri) {
        // Loading is deferred by 400 ms and only when the player and track selector both exist;
        // otherwise the call does nothing.
        if (player != null && trackSelector != null) {
            handler.postDelayed(new PlayerTask(this, uri, 10), 400);
        }
    }

    public final void startEpisodeFromIntent() {
        Intent intent = getIntent();

        String episodeId = intent.getStringExtra("episodeId");
        int serieId = intent.getIntExtra("serieId", -1);
        String episodeTitle = intent.getStringExtra("episodeTitle");
        String containerExtension = intent.getStringExtra("container_extension");
        boolean directEpisodeClick = intent.getBooleanExtra("direct_episode_click", false);
        long resumeTime = intent.getLongExtra("start_position", 0);
        boolean shouldResume = intent.getBooleanExtra("should_resume", false);

        Log.d("VideoPlayerActivity", "- episodeId : " + episodeId);
        Log.d("VideoPlayerActivity", "- serieId : " + serieId);
        Log.d("VideoPlayerActivity", "- episodeTitle : " + episodeTitle);
        Log.d("VideoPlayerActivity", "- container_extension : " + containerExtension);
        Log.d("VideoPlayerActivity", "- direct_episode_click : " + directEpisodeClick);

        // Both extras are required; serieId defaults to -1, which counts as missing.
        if (episodeId != null && serieId != -1) {
            isSeries = true;

            // Switching to another series invalidates the cached track data
            if (this.serieId != serieId) {
                trackCache.clear();
                failedTracks.clear();
                contentTitle = null;
                artist = null;
            }

            // Per-content state is reset before the background loader starts so nothing from the
            // previous item leaks into the new one.
            this.serieId = serieId;
            this.episodeId = episodeId;
            this.episode = null;
            this.film = null;
            this.currentIndex = 0;
            this.cancelled = false;
            this.subtitleConfig = null;
            this.selectedSubtitleId = null;
            this.selectedSubtitleLabel = null;
            this.streamInfo = null;

            Thread jsonThread = new Thread(new BackgroundTask2(this, serieId, serieId, episodeId, resumeTime, shouldResume));
            jsonThread.start();

        } else {
            Log.e("VideoPlayerActivity", "Paramètres manquants - episodeId: " + episodeId + ", serieId: " + serieId);
            Toast.makeText(this, getString(R.string.toast_erreur_parametres_manquants), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    public final void toggleControls() {
        // When controls are already visible, only the hide timer is refreshed.
        if (controlsShown) {
            showControlsTemporarily();
            scheduleAutoHide();
            return;
        }

        controlsShown = true;

        View controlsContainer = playerView.findViewById(R.id.controls_container);
        if (controlsContainer != null) {
            controlsContainer.setVisibility(View.VISIBLE);
            controlsContainer.animate().alpha(1f).setDuration(300).start();
        }

        View topBar = findViewById(R.id.infoBarTop);
        if (topBar != null) {
            topBar.setVisibility(View.VISIBLE);
            topBar.animate().alpha(1f).setDuration(300).start();
        }

        if (titleView != null) {
            titleView.setVisibility(View.VISIBLE);
            titleView.animate().alpha(1f).setDuration(300).start();
        }

        if (dateTimeView != null) {
            dateTimeView.setVisibility(View.VISIBLE);
            dateTimeView.animate().alpha(1f).setDuration(300).start();
        }

        View episodeNavigation = playerView.findViewById(R.id.episodeNavigationContainer);
        if (episodeNavigation != null) {
            if (isSeries) {
                episodeNavigation.setVisibility(View.VISIBLE);
                episodeNavigation.animate().alpha(1f).setDuration(300).start();
            } else {
                episodeNavigation.setVisibility(View.GONE);
            }
        }

        updateControlsVisibility();

        // The follow-up task runs after 350 ms, just after the 300 ms fade-in ends.
        handler.postDelayed(new DispatchTask2(this, controlsContainer, 23), 350);
        showControlsTemporarily();
        scheduleAutoHide();
    }

    public final void applyFrameRate(String reason, float rate) {
        if (!isValidFrameRate(rate)) {
            return;
        }

        AppPreferences settings = AppPreferences.getInstance(this);
        // Mode 0 leaves the display rate untouched.
        if (settings.getAutoFrameRateMode() == 0) {
            return;
        }

        applyFrameRateMatching();
        if (frameRateHelper == null) {
            return;
        }

        // Without a surface there is nothing to switch the refresh rate on, so the request is
        // dropped and only logged.
        Surface targetSurface = com.bumptech.glide.d_2.s(getAccentHolder().videoOutput.getSurfaceView());
        if (targetSurface == null) {
            Log.d("VideoPlayerActivity", "Auto-framerate ignoré (surface indisponible) via "
                    .concat(reason));
            return;
        }

        // The snapped rate is the one used for lock comparisons and for the surface, so
        // comparisons never see the raw input.
        float normalizedRate = snapFrameRate(rate);

        // While locked, only a clearly different rate from a playback source may override an estimated lock
        if (frameRateLocked && !"auto-framerate-toggle".equals(reason)) {
            boolean sameRate =
                    isApproxEqual(normalizedRate, lockedRate, 0.5f);
            boolean fromEstimator =
                    "estimator".equals(reason);
            if (sameRate || fromEstimator) {
                Log.d("VideoPlayerActivity", "Auto-framerate ignore (lock) via "
                        .concat(reason));
                return;
            }
            boolean fromPlayback =
                    "format".equals(reason)
                            || "detector".equals(reason)
                            || "media-extractor".equals(reason);
            boolean lockedFromEstimator =
                    "estimator".equals(lastErrorMessage)
                            || lastErrorMessage.isEmpty();
            // A locked rate is overridden only when all three hold: the new rate comes from the
            // format, detector or media extractor, the lock itself came from the estimator (or has
            // no recorded source), and the rate differs by at least 0.8. Example: locked 25.0 from
            // the estimator, format reports 23.976, difference 1.024, so the new rate is applied.
            if (!fromPlayback
                    || !lockedFromEstimator
                    || !(Math.abs(normalizedRate - lockedRate) >= 0.8f)) {
                Log.d("VideoPlayerActivity", "Auto-framerate ignore (lock) via "
                        .concat(reason));
                return;
            }
        }

        try {
            // The reason and rate are recorded before apply so they are in place while the surface
            // change runs, including when apply throws.
            lockedDisplayMode = reason;
            lockedRefreshRate = normalizedRate;
            frameRateHelper.apply(
                    targetSurface,
                    normalizedRate,
                    true,
                    false
            );
        } catch (Exception e) {
            Log.w("VideoPlayerActivity",
                    "Impossible d'appliquer l'auto-framerate ("
                            + reason
                            + ")",
                    e
            );
        } finally {
            // After the attempt, the pending mode and rate are cleared only when they still hold
            // the rate set in this call, so a value written by a nested apply for a different rate
            // is left in place.
            if (lockedDisplayMode != null &&
                    Float.compare(lockedRefreshRate, normalizedRate) == 0) {
                lockedDisplayMode = null;
                lockedRefreshRate = 0f;
            }
        }
    }

    public final String formatMbps(String valueStr) {
        try {
            // The value is read as bits per second; for example 4500000 becomes 4.5 in the Mbps
            // format. Unparsable text, null included, shows the N/A label.
            long value = Long.parseLong(valueStr);
            return String.format(
                    Locale.getDefault(),
                    getString(R.string.text_mbps_format),
                    value / 1_000_000.0
            );
        } catch (NumberFormatException e) {
            return getString(R.string.text_na_uppercase);
        }
    }

    public final void startFilmFromIntent(int filmId) {
        isSeries = false;
        artist = null;
        contentTitle = null;
        // The track cache is always cleared for films, unlike episodes, where it is kept within
        // the same series.
        trackCache.clear();
        failedTracks.clear();
        cancelled = false;

        this.subtitleConfig = null;
        this.selectedSubtitleId = null;
        this.selectedSubtitleLabel = null;
        this.streamInfo = null;
        this.film = null;
        this.episode = null;
        this.episodeId = null;
        this.currentIndex = filmId;
        this.serieId = -1;

        String filmName = getIntent().getStringExtra("filmName");
        long resumeTime = getIntent().getLongExtra("start_position", 0);
        boolean shouldResume = getIntent().getBooleanExtra("should_resume", false);
        long durationMs = getIntent().getLongExtra("episode_duration", 0);

        // Negative positions and durations from the intent are clamped to 0 before they reach the
        // loader.
        if (resumeTime < 0) {
            Log.w("VideoPlayerActivity", "start_position négatif reçu (" + resumeTime + "), forcé à 0");
            resumeTime = 0;
        }
        if (durationMs < 0) {
            Log.w("VideoPlayerActivity", "duration négative reçue (" + durationMs + "), forcée à 0");
            durationMs = 0;
        }

        Log.d("VideoPlayerActivity",
                "[SECURITE] Lancement film: start_position=" + resumeTime +
                        ", should_resume=" + shouldResume +
                        ", duration=" + durationMs);

        Bundle extras = getIntent().getBundleExtra("data");
        // The name is looked up in the "data" bundle only when the top-level extra is absent.
        if (filmName == null && extras != null) {
            filmName = extras.getString("filmName");
        }

        if (filmName != null && !filmName.isEmpty()) {
            titleView.setText(filmName);
            titleView.setVisibility(View.VISIBLE);
        }

        FilmLoader filmLoader = new FilmLoader(this, userId, playlistId, filmId, shouldResume, resumeTime, durationMs);
        backgroundExecutor.execute(filmLoader);
    }
}
