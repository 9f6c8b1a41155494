package com.albevo.wave_iptv;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import androidx.annotation.Nullable;
import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.audio.i_2;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.ui.CaptionStyleCompat;
import androidx.media3.ui.SubtitleView;

import app.analytics.DpadSeekController;
import app.analytics.PlaybackTracker;
import epg.AccentHolder;
import epg.ActivityDispatchTask;
import app.epg.FrameRateListener;
import app.epg.PlayerTaskRunnable;
import app.epg.PlayerTickTask;
import app.epg.PosterLoader;
import app.epg.ProgramListUtils;
import app.epg.RelatedContentAdapter;
import app.epg.SeriesInfoRunnable;
import app.epg.SubtitleOrWorkSpecTask;
import epg.ToastUtils;
import app.epg.VideoPlayerAnalyticsListener;
import app.epg.VideoPlayerTask;
import app.epg.ViewActionRunnable;
import app.framerate.DisplayModeController;
import framerate.FrameRateEstimator;
import app.api.EpisodeMetadataPatch;
import app.api.EpisodeMetadataUpdate;
import app.api.TmdbApi;
import app.util.AppPreferences;
import app.util.AppUtils;
import app.util.OverlayHost;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import opensubtitles.MediaType;

public class VideoPlayerActivity extends BaseActivity implements OverlayHost {

    public static final String[] subtitleKeywords = {"forced", "forcé", "forç", "forz", "oblig", "obblig"};
    public final HashMap<Integer, EpisodeMetadataUpdate> trackCache;
    public final Handler handler = new Handler();
    public final DpadSeekController playbackState;
    public final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();
    public final ExecutorService shutdownExecutor;
    public final HashSet<Integer> failedTracks;
    // Runnables for deferred actions
    public final PlayerTickTask hideControlsRunnable;
    public final PlayerTickTask audioFactory;
    public TextView titleView;
    public ImageView autoplayIcon;
    public TextView clockView;
    public VideoPlayerAnalyticsListener analyticsListener;
    public View controlsView;
    public LinearLayout audioSettingsButton;
    public SubtitleView subtitleView;
    public ExoPlayer player;
    public volatile List availableSubtitles;
    public AccentHolder episodeAdapter;
    public ExecutorService secondaryExecutor;
    public boolean isSeries;
    public Map episodesBySeason;
    public FilmEntity film;
    public EpisodeEntity episode;
    public String artist;
    public PlayerTaskRunnable autoHideTask;
    public boolean autoplayEnabled = true;
    public boolean finishing = false;
    public boolean startRequested = false;
    public boolean resumeRequested = false;
    public int retryCount = 0;
    public boolean controlsShown = false;
    public AppDatabase database;
    public String videoUrl;
    public String currentVideoUrl;
    public long lastPosition;
    public int currentIndex;
    public String episodeId;
    public RelatedContentAdapter relatedAdapter;
    public ExecutorService seasonExecutor;
    public boolean isWaitingForTracks = false;
    public long afrResumePosition = 0L;
    public boolean relatedShown;
    public boolean synopsisShown;
    public PlayerTaskRunnable resumeTask;
    public FrameRateEstimator channelAdapter;
    public DisplayModeController displayModeController;
    // OpenSubtitles Integration
    public MediaItem.SubtitleConfiguration subtitleConfig;
    public volatile boolean cancelled;
    public volatile boolean subtitlesLoading;
    public String selectedSubtitleId;
    public View filmInfoPanel;
    public int episodeCount;
    public String audioCodec;
    public float currentFps;
    public boolean afrEnabled;
    public boolean playbackStarted;
    public int selectedAudioIndex;
    public long userId;
    public long playlistId;
    public long bufferedPositionMs;
    public boolean frameRateLocked;
    public float playbackSpeed;
    public boolean detailsLoaded;

    public final void searchSubtitles(@Nullable String subtitleQuery, boolean showNoResultFeedback) {
        if (this.player == null) {
            return;
        }
        if (!isOpenSubtitlesEnabled()) {
            return;
        }
        if (!AppUtils.isFeatureEnabled(this)) {
            disableOpenSubtitles();
            return;
        }
        // A literal placeholder key is checked here; while it is non-empty this branch never runs.
        if (TextUtils.isEmpty("YOUR_OPENSUBTITLES_API_KEY")) {
            if (showNoResultFeedback) {
                ToastUtils.showPlayerToast(this, R.string.opensubtitles_api_key_missing, this, 0);
            }
            return;
        }
        isOpenSubtitlesConnected();
        final String targetSubtitleId = resolveSubtitleQuery();
        if (TextUtils.isEmpty(targetSubtitleId)) {
            return;
        }
        // A subtitle already loaded for the same content id is not searched again.
        if (this.subtitleConfig != null && TextUtils.equals(this.selectedSubtitleId, targetSubtitleId)) {
            return;
        }
        if (this.cancelled) {
            return;
        }
        // Set before the task is queued so a second call returns at the check above while a search
        // is in flight.
        this.cancelled = true;
        // True only for a series with an episode loaded; that case searches as EPISODE with season
        // and episode numbers, everything else as MOVIE with null numbers.
        final boolean isMovie = this.isSeries && this.episode != null;
        MediaType subtitleType = isMovie ? MediaType.EPISODE : MediaType.MOVIE;
        final Integer season = isMovie ? this.episode.seasonNumber : null;
        final Integer episodeNum = isMovie ? this.episode.episodeNumber : null;
        final boolean notifyUser = showNoResultFeedback;

        this.shutdownExecutor.execute(new SubtitleOrWorkSpecTask(this, targetSubtitleId, subtitleType, season, episodeNum, subtitleQuery, notifyUser));
    }

    public final void enableAudioSettingsButton() {
        if (this.audioSettingsButton != null) {
            this.audioSettingsButton.setEnabled(true);
            this.audioSettingsButton.setAlpha(1f);
        }
    }

    public final void applySubtitleStyle() {
        if (this.subtitleView == null) {
            return;
        }
        SharedPreferences prefs = getSharedPreferences("PlayerPreferences", Context.MODE_PRIVATE);
        int subtitleSize = prefs.getInt("pref_subtitle_size", 0);
        int subtitleBackground = prefs.getInt("pref_subtitle_background", 0);
        int subtitleTextColor = prefs.getInt("pref_subtitle_text_color", 0);
        int subtitleFont = prefs.getInt("pref_subtitle_font", 0);

        SubtitleView subtitleView = this.subtitleView;
        if (subtitleView == null) {
            return;
        }
        boolean useDefaultSize = subtitleSize == 0;
        boolean useDefaultBackground = subtitleBackground == 0;
        boolean useDefaultTextColor = subtitleTextColor == 0;
        boolean useDefaultFont = subtitleFont == 0;
        // Embedded styles from the stream are kept only when background, text colour and font are
        // all left at 0; any custom choice among them overrides all embedded styling.
        boolean applyEmbeddedStyles = useDefaultBackground && useDefaultTextColor && useDefaultFont;

        // Size 0 keeps the stream's own font sizes and a size fraction relative to the view; sizes
        // 1 to 3 map to 16, 20 and 26 sp, and any other value to 18 sp.
        subtitleView.setApplyEmbeddedFontSizes(useDefaultSize);
        subtitleView.setApplyEmbeddedStyles(applyEmbeddedStyles);

        float fixedTextSize;
        if (useDefaultSize) {
            subtitleView.setFractionalTextSize(0.0533f);
        } else {
            switch (subtitleSize) {
                case 1:
                    fixedTextSize = 16f;
                    break;
                case 2:
                    fixedTextSize = 20f;
                    break;
                case 3:
                    fixedTextSize = 26f;
                    break;
                default:
                    fixedTextSize = 18f;
                    break;
            }
            subtitleView.setFixedTextSize(TypedValue.COMPLEX_UNIT_SP, fixedTextSize);
        }

        int textColor = useDefaultTextColor ? CaptionStyleCompat.DEFAULT.foregroundColor : getSubtitleColor(subtitleTextColor);
        int backgroundColor = CaptionStyleCompat.DEFAULT.backgroundColor;
        if (!useDefaultBackground) {
            // Background 2 is half-transparent black, 3 is opaque black, and 1 or any unknown
            // value is transparent.
            switch (subtitleBackground) {
                case 2:
                    backgroundColor = Color.argb(128, 0, 0, 0);
                    break;
                case 3:
                    backgroundColor = Color.argb(255, 0, 0, 0);
                    break;
                case 1:
                default:
                    backgroundColor = Color.TRANSPARENT;
                    break;
            }
        }

        Typeface typeface = getSubtitleTypeface(subtitleFont);
        CaptionStyleCompat style = new CaptionStyleCompat(
                textColor,
                backgroundColor,
                CaptionStyleCompat.DEFAULT.windowColor,
                CaptionStyleCompat.EDGE_TYPE_DROP_SHADOW,
                Color.BLACK,
                typeface
        );
        subtitleView.setStyle(style);
    }

    /**
     * Hours hide the seconds and zero minutes still show once hours exist, e.g. 3 725 000 ms gives
     * "1h 2" plus the minute suffix, while 65 000 ms gives "1" plus the suffix then "5s". Under
     * one second yields an empty string.
     */
    public final String formatDuration(long millis) {
        long totalSeconds = millis / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;

        StringBuilder builder = new StringBuilder();
        if (hours > 0) {
            builder.append(hours).append("h ");
        }
        if (minutes > 0 || hours > 0) {
            builder.append(minutes).append(getString(R.string.text_min));
        }
        if (seconds > 0 && hours == 0) {
            builder.append(seconds).append("s");
        }

        return builder.toString().trim();
    }

    public final void loadTrackInfo(int seasonNumber) {
        if (!TmdbApi.isProxyMode()) {
            return;
        }
        // Fetching needs proxy mode, a non-negative season and at least one episode.
        if (seasonNumber < 0 || this.episodeCount <= 0) {
            return;
        }
        EpisodeMetadataUpdate cachedResult = this.trackCache.get(seasonNumber);
        if (cachedResult != null) {
            applyMetadataUpdate(cachedResult);
            return;
        }
        // A season id is marked before its task is queued, so each season is requested at most
        // once even if the request fails; cached results are served first.
        if (this.failedTracks.contains(seasonNumber)) {
            return;
        }
        this.failedTracks.add(seasonNumber);

        // The executor is recreated lazily because it may be null or already shut down.
        if (this.seasonExecutor == null || this.seasonExecutor.isShutdown()) {
            this.seasonExecutor = Executors.newSingleThreadExecutor();
        }

        this.seasonExecutor.execute(new VideoPlayerTask(this, seasonNumber, 0));
    }

    public final void updateAutoplayIcon() {
        if (this.autoplayIcon == null) {
            return;
        }
        this.autoplayIcon.setImageResource(autoplayEnabled ? R.drawable.ic_autoplay_on : R.drawable.ic_autoplay_off);
        this.autoplayIcon.setAlpha(autoplayEnabled ? 1.0f : 0.5f);
    }

    public final void applySubtitlePreferences(DefaultTrackSelector.Parameters.Builder builder) {
        SharedPreferences iptvPrefs = getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);
        // When default subtitles are off, the text track type is disabled and language and role
        // preferences are cleared.
        boolean enabled = iptvPrefs.getBoolean("subtitles_enabled_default", false);
        String language = null;
        Locale locale = null;
        if (enabled) {
            SharedPreferences playerPrefs = getSharedPreferences("PlayerPreferences", Context.MODE_PRIVATE);
            language = playerPrefs.getString("pref_subtitle_default_language", null);
            locale = getDeviceLocale();
        }
        if (TextUtils.isEmpty(language)) {
            // With no stored language the device locale's tag is used, or an empty string, which
            // sets no language preference.
            language = locale != null ? locale.toLanguageTag() : "";
        }

        builder.setTrackTypeDisabled(C.TRACK_TYPE_TEXT, !enabled);
        // Tracks with no declared language are never picked automatically.
        builder.setSelectUndeterminedTextLanguage(false);
        if (enabled) {
            builder.setPreferredTextLanguage(TextUtils.isEmpty(language) ? "" : language);
            builder.setPreferredTextRoleFlags(C.ROLE_FLAG_SUBTITLE | C.ROLE_FLAG_CAPTION);
        } else {
            builder.setPreferredTextLanguage("");
            builder.setPreferredTextRoleFlags(0);
        }
    }

    public final String audioFormatLabel(String mimeType) {
        if (mimeType == null) {
            return "";
        }
        switch (mimeType) {
            case "audio/mp4a-latm":
            case "audio/mp4":
                return "AAC";
            case "audio/ac3":
                return getString(R.string.validation_dolby_digital);
            case "audio/eac3":
                return "Dolby Digital+";
            case "audio/eac3-joc":
                return getString(R.string.audio_passthrough_format_eac3_joc);
            case "audio/true-hd":
                return getString(R.string.validation_dolby_truehd);
            case "audio/vorbis":
                return "Vorbis";
            case "audio/opus":
                return "Opus";
            case "audio/flac":
                return "FLAC";
            case "audio/raw":
                return "PCM";
            case "audio/dts":
                return "DTS";
            case "audio/dts-hd":
                return "DTS-HD";
            default:
                // Unknown MIME types show their subtype in upper case, e.g. "audio/mpeg" becomes
                // "MPEG".
                return mimeType.replace("audio/", "").toUpperCase();
        }
    }

    public final void ensureSubtitleLanguages() {
        // Loading is skipped while a load runs or once subtitle entries exist.
        if (this.subtitlesLoading) {
            return;
        }
        List<?> currentSubtitles = this.availableSubtitles;
        if (currentSubtitles != null && !currentSubtitles.isEmpty()) {
            return;
        }

        this.subtitlesLoading = true;
        try {
            this.shutdownExecutor.execute(new PlayerTaskRunnable(this, 11));
        } catch (Exception e) {
            // The flag is reset when submission fails so a later call can retry.
            this.subtitlesLoading = false;
            Log.w("VideoPlayerActivity", "Impossible de lancer le chargement des langues OpenSubtitles", e);
        }
    }

    public final void bindBufferLabel(TextView textView, String rawValue) {
        if (textView == null) {
            return;
        }
        String mode = AppUtils.normalizeCacheMode(rawValue);
        String label;
        if ("large".equals(mode)) {
            label = getString(R.string.prefs_buffer_large);
        } else if ("very_large".equals(mode)) {
            label = getString(R.string.prefs_buffer_very_large);
        } else {
            label = getString(R.string.prefs_buffer_auto);
        }
        textView.setText(label);
    }

    public final void applyMetadataUpdate(EpisodeMetadataUpdate result) {
        if (!this.isSeries || this.isFinishing() || this.isDestroyed()) {
            return;
        }
        int seasonNumber = result.seasonNumber;
        if (seasonNumber < 0 || this.episodesBySeason == null) {
            return;
        }

        List<EpisodeEntity> seasonEpisodes = (List<EpisodeEntity>) this.episodesBySeason.get(seasonNumber);
        if (seasonEpisodes == null || seasonEpisodes.isEmpty()) {
            return;
        }

        // A result with no patches is neither cached nor applied.
        HashMap<Integer, EpisodeMetadataPatch> patches = result.patchesByEpisode;
        if (patches.isEmpty()) {
            return;
        }
        // Results are cached before applying so loadTrackInfo can reuse them for this season.
        this.trackCache.put(seasonNumber, result);

        List<EpisodeEntity> episodesToUpdate = new ArrayList<>();
        boolean currentEpisodeUpdated = false;
        for (EpisodeEntity ep : seasonEpisodes) {
            if (ep == null) {
                continue;
            }
            EpisodeMetadataPatch patch = patches.get(ep.episodeNumber);
            if (patch == null) {
                continue;
            }

            boolean changed = false;
            String filePath = patch.filePath;
            // Only non-empty values that differ from the stored ones count as changes; empty patch
            // fields never clear existing data.
            if (!TextUtils.isEmpty(filePath) && !TextUtils.equals(filePath, ep.getFilePath())) {
                ep.setFilePath(filePath);
                changed = true;
            }
            String notes = patch.notes;
            if (!TextUtils.isEmpty(notes) && !TextUtils.equals(notes, ep.getNotes())) {
                ep.setNotes(notes);
                changed = true;
            }
            if (!changed) {
                continue;
            }

            episodesToUpdate.add(ep);
            // The playing episode is matched by remoteId and its copy is updated as well, so the
            // on-screen info refreshes.
            if (this.episode != null && TextUtils.equals(this.episode.remoteId, ep.remoteId)) {
                this.episode.filePath = ep.getFilePath();
                this.episode.notes = ep.getNotes();
                currentEpisodeUpdated = true;
            }
        }
        if (!episodesToUpdate.isEmpty() && this.database != null && !episodesToUpdate.isEmpty()) {
            ActivityDispatchTask dbTask = new ActivityDispatchTask(this, episodesToUpdate, 22);
            this.backgroundExecutor.execute(dbTask);
        }
        if (this.relatedAdapter != null) {
            this.relatedAdapter.notifyDataSetChanged();
        }
        if (currentEpisodeUpdated) {
            refreshEpisodeInfo(null);
        }
    }

    /**
     * Position 0 is top left, 2 bottom left, 3 bottom right, and 1 or any other value top right.
     */
    public final String clockPositionLabel(int position) {
        switch (position) {
            case 0: {
                return getString(R.string.player_clock_overlay_position_top_left);
            }
            case 3: {
                return getString(R.string.player_clock_overlay_position_bottom_right);
            }
            case 2: {
                return getString(R.string.player_clock_overlay_position_bottom_left);
            }
            default: {
                return getString(R.string.player_clock_overlay_position_top_right);
            }
        }
    }

    public final void savePositionOnPause(String trigger) {
        // Only a paused, ready, non-series title with a positive index and known user and playlist
        // ids gets its position saved; any playing, buffering or finishing state returns at once.
        if (this.isSeries || this.player == null || this.finishing || this.isFinishing() || this.currentIndex <= 0 || this.userId == -1L || this.playlistId == -1L || this.player.getPlaybackState() != Player.STATE_READY || this.player.getPlayWhenReady()) {
            return;
        }

        long now = System.currentTimeMillis();
        long delta = now - this.lastPosition;
        // Pauses closer than 1200 ms to lastPosition are deferred instead of dropped: one task is
        // posted for the remaining time, e.g. delta 400 ms posts it 800 ms later. A negative delta
        // from a clock change falls through to the normal path.
        if (delta >= 0 && delta < 1200) {
            // At most one deferred task is scheduled; later pauses inside the window reuse the
            // pending one.
            if (this.autoHideTask == null) {
                this.autoHideTask = new PlayerTaskRunnable(this, 3);
                this.handler.postDelayed(this.autoHideTask, 1200 - delta);
            }
            return;
        }

        long position = this.player.getCurrentPosition();
        // Positions under one minute are never saved.
        if (position < 60000) {
            return;
        }

        // bufferedPositionMs holds the wall-clock time of the last push here, so pushes are at
        // least 1500 ms apart.
        if (now - this.bufferedPositionMs < 1500) {
            return;
        }

        this.bufferedPositionMs = now;
        Log.d("VideoPlayerActivity", "[HISTOIRE FILM] Pause detected (" + trigger + ") pos=" + position + " -> push");
        savePlaybackProgressWithBroadcast();
    }

    /**
     * Any running animation is cancelled first so a show and a hide cannot overlap. Views already
     * in the target state are left alone.
     */
    public final void animateViewsVisibility(boolean show, boolean animate, View... views) {
        if (views.length == 0) {
            return;
        }
        for (View view : views) {
            if (view == null) {
                continue;
            }
            view.animate().cancel();
            if (show) {
                if (view.getVisibility() != View.VISIBLE) {
                    view.setVisibility(View.VISIBLE);
                    if (animate) {
                        // Shown views rise 8 dp over 160 ms; hidden ones drop 6 dp over 140 ms
                        // before the end action runs.
                        float translation = getResources().getDisplayMetrics().density * 8f;

                        view.setAlpha(0f);
                        view.setTranslationY(translation);
                        view.animate().alpha(1f).translationY(0f).setDuration(160).start();
                    } else {
                        view.setAlpha(1f);
                        view.setTranslationY(0f);
                    }
                }
            } else if (view.getVisibility() == View.VISIBLE) {
                if (animate) {
                    float translation = getResources().getDisplayMetrics().density * 6f;
                    view.animate().alpha(0f).translationY(translation).setDuration(140).withEndAction(new ViewActionRunnable(view, 13)).start();
                } else {
                    // Alpha and translation are reset so a later non-animated show starts from a
                    // normal state.
                    view.setVisibility(View.GONE);
                    view.setAlpha(1f);
                    view.setTranslationY(0f);
                }
            }
        }
    }

    public final void applyVideoChangeFrameRateStrategy(int strategy) {
        ExoPlayer player = this.player;
        if (player == null) {
            return;
        }
        // Looked up reflectively since not every player build exposes this setter
        try {
            // Runs through reflection; a missing method is logged at debug level and other
            // failures as warnings, and the call never throws.
            player.getClass().getMethod("setVideoChangeFrameRateStrategy", int.class).invoke(this.player, strategy);
            Log.d("VideoPlayerActivity", "VideoChangeFrameRateStrategy set to " + strategy);
        } catch (NoSuchMethodException e) {
            Log.d("VideoPlayerActivity", "VideoChangeFrameRateStrategy not supported on this player");
        } catch (Exception e) {
            Log.w("VideoPlayerActivity", "Unable to set VideoChangeFrameRateStrategy", e);
        }
    }

    public final String resolveSubtitleQuery() {
        // Series use episodeId, then the episode's remoteId, or null; films use the film id, then
        // currentIndex when positive.
        if (this.isSeries) {
            if (!TextUtils.isEmpty(this.episodeId)) {
                return this.episodeId;
            }
            if (this.episode != null && !TextUtils.isEmpty(this.episode.remoteId)) {
                return this.episode.remoteId;
            }
            return null;
        }
        if (this.film != null) {
            return String.valueOf(this.film.id);
        }
        if (this.currentIndex > 0) {
            return String.valueOf(this.currentIndex);
        }
        return null;
    }

    public final String buildInfoLine(String updatedAt) {
        String genres = updatedAt == null ? "" : updatedAt.trim();
        String update = TextUtils.isEmpty(this.audioCodec) ? "" : this.audioCodec.trim();
        // An "SDR" label is dropped; the other parts are joined with " • " and empty parts
        // skipped.
        if ("SDR".equalsIgnoreCase(update)) {
            update = "";
        }
        String fpsLabel = formatFrameRate(this.currentFps);

        StringBuilder infoBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(genres)) {
            infoBuilder.append(genres);
        }
        if (!TextUtils.isEmpty(update)) {
            if (infoBuilder.length() > 0) {
                infoBuilder.append(" • ");
            }
            infoBuilder.append(update);
        }
        if (!TextUtils.isEmpty(fpsLabel)) {
            if (infoBuilder.length() > 0) {
                infoBuilder.append(" • ");
            }
            infoBuilder.append(fpsLabel);
        }
        return infoBuilder.toString();
    }

    public final void updateClockVisibility() {
        if (this.clockView == null) return;
        AppPreferences appPreferences = AppPreferences.getInstance(this);
        boolean showClock = appPreferences.isClockEnabled();
        // The clock hides while the controls are shown even when enabled.
        if (showClock && !this.controlsShown) {
            this.clockView.setVisibility(View.VISIBLE);
        } else {
            this.clockView.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onOverlayDismissed() {
    }

    public final void attachAnalyticsListener() {
        if (this.player == null) return;

        // The earlier listener is removed first so repeated calls never leave two listeners
        // attached.
        if (this.analyticsListener != null) {
            this.player.removeAnalyticsListener(this.analyticsListener);
        }

        this.analyticsListener = new VideoPlayerAnalyticsListener(this);
        this.player.addAnalyticsListener(this.analyticsListener);
    }

    public final String resolveContentId() {
        if (this.isSeries) {
            if (!TextUtils.isEmpty(this.episodeId)) {
                return this.episodeId;
            }
            if (this.episode != null && !TextUtils.isEmpty(this.episode.remoteId)) {
                return this.episode.remoteId;
            }
            return null;
        }
        if (this.film != null) {
            return String.valueOf(this.film.id);
        }
        if (this.currentIndex > 0) {
            return String.valueOf(this.currentIndex);
        }
        return null;
    }

    public final void bindFilmDetails() {
        if (this.filmInfoPanel == null || this.episode == null) {
            return;
        }
        ImageView poster = this.filmInfoPanel.findViewById(R.id.filmPoster);
        TextView title = this.filmInfoPanel.findViewById(R.id.filmTitle);
        RatingBar ratingBar = this.filmInfoPanel.findViewById(R.id.filmRatingBar);
        TextView ratingValue = this.filmInfoPanel.findViewById(R.id.filmRatingValue);
        LinearLayout ratingContainer = this.filmInfoPanel.findViewById(R.id.ratingContainer);
        TextView duration = this.filmInfoPanel.findViewById(R.id.filmDuration);
        TextView releaseDate = this.filmInfoPanel.findViewById(R.id.filmReleaseDate);
        TextView genres = this.filmInfoPanel.findViewById(R.id.filmGenres);
        TextView synopsis = this.filmInfoPanel.findViewById(R.id.filmSynopsis);
        TextView director = this.filmInfoPanel.findViewById(R.id.filmDirector);
        TextView cast = this.filmInfoPanel.findViewById(R.id.filmCast);

        String url = this.episode.getFilePath();

        title.setText(buildEpisodeTitle(this.episode.seasonNumber, this.episode.episodeNumber, this.artist, url));
        title.setSelected(true);

        if (TextUtils.isEmpty(this.artist)) {
            if (this.episode != null) {
                this.backgroundExecutor.execute(new PlayerTaskRunnable(this, 0));
            }
        }

        // updatedAt is treated as milliseconds here, while durationSec is in seconds and scaled by
        // 1000.
        if (this.episode.updatedAt > 0) {
            duration.setText(formatDuration(this.episode.updatedAt));
            duration.setVisibility(View.VISIBLE);
        } else if (this.episode.durationSec > 0) {
            duration.setText(formatDuration(this.episode.durationSec * 1000L));
            duration.setVisibility(View.VISIBLE);
        } else {
            duration.setVisibility(View.GONE);
        }

        String year = this.episode.getTitle();
        // getTitle() is dereferenced without a null check; an empty value starts a background
        // lookup for the date instead.
        String yearValue = !year.isEmpty() ? year : "";
        if (!yearValue.isEmpty()) {
            bindDateText(releaseDate, yearValue);
        } else {
            this.backgroundExecutor.execute(new ActivityDispatchTask(this, releaseDate, 24));
        }

        String name = this.episode.getName();
        this.backgroundExecutor.execute(new PlaybackTracker(this, name, ratingBar, ratingValue, ratingContainer));
        this.backgroundExecutor.execute(new SeriesInfoRunnable(this, name, genres, 0));
        this.backgroundExecutor.execute(new SeriesInfoRunnable(this, name, director, 1));
        this.backgroundExecutor.execute(new SeriesInfoRunnable(this, name, cast, 2));
        this.backgroundExecutor.execute(new i_2(26, this, name, url, synopsis));
        this.backgroundExecutor.execute(new PosterLoader(this, name, poster, 1));
    }

    @Override
    public final void hide() {
        // Masquer TOUS les autres panneaux (comportement premium)
        if (this.synopsisShown) {
            if (this.isSeries) {
                hideSynopsis();
            } else {
                hideSynopsisIfShown();
            }
        }
        if (this.relatedShown) {
            hideRelatedPanel();
        }
        if (this.controlsShown) {
            hideControls();
        }
        Log.d("VideoPlayerActivity", "Overlay premium affiché - autres panneaux masqués");
    }

    public final void attachFrameRateEstimator(ExoPlayer player) {
        if (player == null) {
            return;
        }
        // The estimator is created once and moved between players.
        if (this.channelAdapter == null) {
            this.channelAdapter = new FrameRateEstimator(new FrameRateListener(this), new ProgramListUtils(), new FrameRateListener(this), "VideoPlayerActivity-FPS");
        }
        ExoPlayer currentPlayer = channelAdapter.player;
        // Reattaching to the same player does nothing; otherwise the old player is detached before
        // the new listener is set.
        if (currentPlayer == player) {
            return;
        }
        channelAdapter.detachFromPlayer(currentPlayer);
        player.setVideoFrameMetadataListener(channelAdapter);
        Log.d(channelAdapter.tag, "FrameRateEstimator attachToPlayer");
        channelAdapter.player = player;
    }
}
