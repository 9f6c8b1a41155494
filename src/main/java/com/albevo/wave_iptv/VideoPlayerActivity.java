package com.albevo.wave_iptv;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioFormat;
import android.media.MediaCodec;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.cardview.widget.CardView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.media3.common.AudioAttributes;
import androidx.media3.common.C;
import androidx.media3.common.ColorInfo;
import androidx.media3.common.Format;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.Tracks;
import androidx.media3.common.VideoSize;
import androidx.media3.common.audio.AudioProcessor;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.exoplayer.DefaultLoadControl;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.audio.AudioCapabilities;
import androidx.media3.exoplayer.audio.AudioSink;
import androidx.media3.exoplayer.audio.DefaultAudioSink;
import androidx.media3.exoplayer.audio.i_2;
import androidx.media3.exoplayer.mediacodec.MediaCodecRenderer;
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector;
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.exoplayer.text.OffsetTextRenderer;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.exoplayer.upstream.DefaultAllocator;
import androidx.media3.exoplayer.video.MediaCodecVideoDecoderException;
import androidx.media3.session.MediaSession;
import androidx.media3.ui.AspectRatioFrameLayout;
import androidx.media3.ui.CaptionStyleCompat;
import androidx.media3.ui.DefaultTimeBar;
import androidx.media3.ui.PlayerView;
import androidx.media3.ui.SubtitleView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.albevo.wave_iptv.player.SmoothSeekController;
import app.analytics.PlaybackTracker;
import app.analytics.PlayerDiagnostics;
import app.api.EpisodeMetadataPatch;
import app.api.EpisodeMetadataUpdate;
import app.api.IptvApi;
import app.api.TmdbApi;
import app.async.callbacks.PlaylistActionTask;
import app.dialog.DispatchingClickListener;
import app.epg.AppHelpers;
import app.epg.AudioOffsetProcessor;
import app.epg.AutoplayListener;
import app.epg.BackgroundTask2;
import app.epg.ChannelHistoryManager;
import app.epg.ChannelOptionsAdapter;
import app.epg.ControlsAnimationListener;
import app.epg.DefaultHeaders;
import app.epg.DialogShowListener3;
import app.epg.DialogShowListener4;
import app.epg.DispatchTask2;
import app.epg.ActionRunnable;
import app.epg.DispatchTask;
import app.epg.EpgActionClickListener;
import app.epg.EpisodeNavigationTask;
import app.epg.SaveProgressTask2;
import app.epg.FilmLoader;
import app.epg.FilmProgressSaver;
import app.epg.FirstFrameListener;
import app.epg.FrameRateListener;
import app.theme.IntPair;
import app.epg.NetworkTimeouts;
import app.epg.PlaybackPosition;
import app.epg.PlaybackSession;
import app.epg.PlaybackWatchdog;
import app.epg.PlayerActionListener;
import app.epg.PlayerActionTask3;
import app.epg.PlayerErrorListener;
import app.epg.PlayerEventListener2;
import app.epg.PlayerKeyListener;
import app.epg.PlayerOverlayState;
import app.epg.PlayerRenderersFactory2;
import app.epg.PlayerRenderersFactory;
import app.epg.PlayerTask;
import app.epg.PlayerTaskRunnable;
import app.epg.PlayerTickTask;
import app.epg.PlayerVisibilityListener;
import app.epg.PosterLoader;
import app.epg.ProgramListUtils;
import app.epg.RelatedContentAdapter;
import app.epg.RetryPolicy;
import app.epg.RowItem;
import app.epg.SaveProgressTask;
import app.epg.SeekClickListener;
import app.epg.SelectionListAdapter;
import app.epg.SeriesCache;
import app.epg.SeriesInfoRunnable;
import app.epg.SideKeyHandler;
import app.epg.SoftwareDecoderSelector;
import app.epg.SubtitleColorOption;
import app.epg.SubtitleOrWorkSpecTask;
import app.epg.SubtitleSaveListener;
import app.epg.ToastUtils;
import app.epg.TrackCandidate2;
import app.epg.TrackCandidate;
import app.epg.TrackInfo;
import app.epg.TrackSelectionListener;
import app.epg.VideoDecoderSelector;
import app.epg.VideoPlayerAnalyticsListener;
import app.epg.VideoPlayerDismissListener;
import app.epg.VideoPlayerFocusListener;
import app.epg.VideoPlayerHost;
import app.epg.VideoPlayerListener2;
import app.epg.VideoPlayerListener;
import app.epg.VideoPlayerTask;
import app.epg.VideoRenderersFactory;
import app.epg.ViewActionRunnable;
import app.framerate.DisplayModeController;
import app.framerate.FrameRateEstimator;
import app.iptv.HlsUrlDetector;
import app.remotesync.SyncManager;
import app.remotesync.SyncType;
import app.tracks.GroupTrackRef;
import app.util.AppPreferences;
import app.util.AppUtils;
import app.util.CallbackRouter;
import app.util.OverlayHost;
import app.util.TextScaleConfig;
import app.util.UrlValidationUtils;
import com.albevo.wave_iptv.entity.EpisodeProgressEntity;
import com.albevo.wave_iptv.entity.WatchHistoryEntity;
import com.albevo.wave_iptv.ui.views.PreviewDotsLoadingView;
import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager;
import com.bumptech.glide.RequestBuilder;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.UnmodifiableListIterator;
import app.dialog.AlertBuilder;
import app.dialog.AppDialog;
import epg.ActivityDispatchTask;
import app.media.DialogHelper;
import java.nio.ByteBuffer;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import app.logging.DebugLogger;
import opensubtitles.MediaType;
import opensubtitles.OpenSubtitlesLanguage;
import org.json.JSONObject;
import playback.PlayerActionTask;
import text.StringFormatter;

public class VideoPlayerActivity extends BaseActivity implements OverlayHost {


    public static final String[] subtitleKeywords = {
            "forced", "forcé", "forç", "forz", "oblig", "obblig"
    };

    // Cache pour la résolution des codes ISO3 -> ISO2
    public static final HashMap<String, String> languageCodeCache = new HashMap<>();
    /**
     * Fixed list of track type values passed on to other code; the order is kept as given.
     */
    public static final int[] TRACK_TYPES = {5, 6, 18, 7, 8, 14, 17};            // WakeLock pour garder l'écran allumé
    public SubtitleView subtitleView;
    public PlayerTickTask delayedTask;

    // SeekBar Média3
    public DefaultTimeBar timeBar;

    public PlayerActionTask3 pendingHideRunnable;

    // Panneau détails film
    public TextView titleText;
    public TextView subtitleText;
    public TextView infoBarDetail;
    public AlertDialog dialog;
    public DefaultTrackSelector trackSelector;
    public LinearLayout audioButton;
    public LinearLayout autoplayButtonContainer;
    public PreviewDotsLoadingView loadingView;
    public LinearLayout audioSettingsButton;
    public AppDatabase db;
    public LinearLayout infoLayout;
    public ArrayList trackList;
    public AudioOffsetProcessor audioProcessor; // Dernière durée connue

    public FilmEntity film;

    public TextView titleView; // Pour VOD
    public EpisodeEntity episode;                  // La vue du synopsis (texte défilant)
	public TextView channelNameView;

    // Stats (audio)
    public AudioCapabilities audioCapabilities;

    public String episodeId;
    public int episodeIndex;
    public boolean audioPassthroughEnabled;

    public String currentVideoUrl;
    public JSONObject jsonObj;
    public boolean audioPassthroughAvailable;
    public boolean audioPassthrough;

    // Boutons Média3 et panneau avancé
    public LinearLayout aspectRatioButton;
    public boolean audioFallbackPcm;

    public ImageView autoplayIcon;
    public boolean audioFallbackActive;
    public boolean audioRecoveryPending;
    public boolean audioRouteChanged;
    public VideoPlayerAnalyticsListener analyticsListener;
    public PlayerActionTask3 pendingActionTask; // main thread accès UI
    public PlayerTaskRunnable afrRecoveryTask;
    public String lockedDisplayMode;
	// Nombre de tentatives de démarrage
	public int retryCount = 0;
    public Map<Integer, List<EpisodeEntity>> episodesBySeason;
    public PlaybackSession frameRateHelper;
	public final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor(); // Flag pour détecter les changements d'épisode

    public PlaybackWatchdog autoplayFallback;
	public PlaybackSession playbackSession;
    public String mimeType;
    public PlayerTickTask autoplayTickTask;
    public PlayerTaskRunnable retryTask;

    // Helpers UI simples
    public TextView hintText;

    // Panneau latéral avec suggestions
    public View controlsView;

    // ================================
    // State
    // ================================
    public TextView clockView;                                   // Le panel d'infos à droite
	public SynopsisAutoScrollView synopsisView;
    public TextView episodeTitleView;
    public PlaybackSession displayModeController;
    public TextView autoplayButton;  // sortie vers la gauche
    public Animation slideInRightAnim;

    public TextView videoInfoView;     // entrée depuis la gauche
    public Animation slideOutLeftAnim;
    public TextView audioInfoView;

    // UI Components & Managers
    public View filmInfoPanel;
    public TextView dateTimeView;
    public RecyclerView relatedList;

    public CardView advancedSettingsPanel;
    public DisplayModeController episodeAdapter;
    public TextView ratingView;
    public PowerManager.WakeLock wakeLock;
    public TextView durationView;

    public Animation fadeAnimation;              // WakeLock pour maintenir l'écran allumé
	public ExoPlayer player;
    public Animation fadeOutAnimation;
    public MediaSession mediaSession;
    public TextView speedView;

    // UI + media core
    public PlayerView playerView;
    public PlayerTaskRunnable hideTask;
    public float lastFrameRate = -1.0F;

    // Services IO + handlers
    public final Handler handler = new Handler();
    public final ExecutorService ioExecutor = Executors.newSingleThreadExecutor();

    // Autoplay (séries)
    public boolean autoplayEnabled = true;
    public boolean isSeries = false;

    // Overlays (1er écran = page 0)
    public boolean controlsShown = false; // défilement automatique synopsis

    // État navigation
    public boolean infoVisible = false;

    // Gestion du long hit pour fermer l'app

    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public boolean relatedShown = false;
    public boolean isChangingEpisode = false;
    public long afrPendingPosition = C.TIME_UNSET;

    // Frame rate Auto (AFR/Render)
    public int afrRetries = 0;

    public boolean afrActive = false;

    public boolean afrInterrupted = false;
    public boolean afrWasPlaying = false;
    public boolean afrSwitchPending = false;
    public long lastAudioCheck = C.TIME_UNSET;

    public long afrResumePosition = 0L;
    public int afrModeId = 0;
    public int afrAttempt = 0;
    public float afrTargetRate = 0.0F;

    // ================================
    // UI / edge cases
    // ================================
    public boolean autoplayTriggered = false;
    public boolean watched = false;
    public boolean dialogShowing = false;
    public final Handler uiHandler = new Handler(Looper.getMainLooper());
    public boolean resumed = false;
    public boolean closing = false;
    public String selectedSubtitleId;
    public String selectedSubtitleLabel;
    public MediaItem.SubtitleConfiguration externalSubtitle;
    public String externalSubtitleUrl;

    // Cancellation
    public volatile boolean cancelled;
    public String subtitleLanguage;
    public final ExecutorService subtitleExecutor;
    public OffsetTextRenderer subtitleRenderer;
    public long subtitleOffsetMs;
    public volatile boolean subtitlesLoading;
    public volatile List<OpenSubtitlesLanguage> availableSubtitles;
    public String videoCodec;
    public String audioCodec;

    public float currentFps;
    public int audioChannels;

    public boolean autoSubtitlesEnabled;

    // === Pour sauvegarde précise lors des changements d'épisode ===
    public long lastProgressTime;
    public long lastSeekPosition;
    public boolean lowPerformanceMode;
    public float lockedRefreshRate;
    public String videoSizeInfo;

    public String currentMimeType;
    public float lockedRate;
    public boolean afrEnabled;

    public boolean hdrSupported;
    public int videoTrackMode;
    public final PlayerDiagnostics progressTracker;

    public long userId, playlistId;

    public boolean finishing = false;

    public long pendingAutoplayMs;
    public long startTimeMs;
    public boolean keepTrackSettings;
    public boolean hlsFallbackTried;
    public boolean videoFallbackChecked;
    public boolean av1FallbackTried;
    public boolean softwareAv1Enabled;
    public float playbackSpeed;
    public int speedIndex;
    public final float[] playbackSpeeds;
    public long lastActionTime;

    // ================================
    // Subtitles / playback state
    // ================================
    public String currentUri;
    public final SmoothSeekController seekController;
    // Runnables for deferred actions
    public final PlayerTickTask hideControlsRunnable;
    public final PlayerTickTask progressTickTask;
    public boolean backPressHandled = false;
    public final HashMap<Integer, EpisodeMetadataUpdate> trackCache;
    public final HashSet<Integer> failedTracks;
    public ExecutorService probeExecutor;
    public final AutoplayListener autoplayListener;
    public long lastClockUpdate;
    public boolean paused;
    public long pendingSeekPosition;
    public long resumePosition;
    public long lastUpdateTime;
    public boolean tracksApplied;

    // ================================
    // Player lifecycle
    // ================================
    public boolean startRequested = false;

    static {
        // Allocates an empty buffer once, when the class is loaded; it has no visible effect here.
        ByteBuffer.allocate(0);
    }

    public VideoPlayerActivity() {
        new Handler();
        resumed = false;
        closing = false;
        selectedSubtitleId = null;
        new Handler(Looper.getMainLooper());
        selectedSubtitleLabel = null;
        externalSubtitle = null;
        externalSubtitleUrl = null;
        cancelled = false;
        subtitleLanguage = null;
        subtitleExecutor = Executors.newSingleThreadExecutor();
        subtitleRenderer = null;
        subtitleOffsetMs = 0L;
        subtitlesLoading = false;
        availableSubtitles = Collections.emptyList();
        videoCodec = "";
        audioCodec = "";
        currentFps = 0.0F;
        audioChannels = 0;
        autoSubtitlesEnabled = false;
        lastProgressTime = -1L;
        lastSeekPosition = 0L;
        lowPerformanceMode = false;
        lockedRefreshRate = 0.0F;
        videoSizeInfo = "";
        currentMimeType = null;
        lockedRate = 0.0F;
        afrEnabled = false;
        hdrSupported = false;
        videoTrackMode = 0;
        progressTracker = new PlayerDiagnostics();
        userId = -1L;
        playlistId = -1L;
        finishing = false;
        pendingAutoplayMs = 0L;
        startTimeMs = 0L;
        keepTrackSettings = false;
        hlsFallbackTried = false;
        videoFallbackChecked = false;
        av1FallbackTried = false;
        softwareAv1Enabled = false;
        playbackSpeed = 1.0F;
        speedIndex = 0;
        // Speed steps that speedIndex walks through; index 0 is normal speed.
        playbackSpeeds = new float[]{1.0f, 1.25f, 1.5f, 2.0f};
        lastActionTime = 0L;
        currentUri = null;
        seekController = new SmoothSeekController();
        hideControlsRunnable = new PlayerTickTask(this, 4);
        progressTickTask = new PlayerTickTask(this, 1);
        backPressHandled = false;
        trackCache = new HashMap<>();
        failedTracks = new HashSet<>();
        probeExecutor = Executors.newSingleThreadExecutor();
        autoplayListener = new AutoplayListener(this);
        lastClockUpdate = 0L;
        paused = false;
        // C.TIME_UNSET marks "no pending seek" and "no resume position"; 0 would be a real
        // position.
        pendingSeekPosition = C.TIME_UNSET;
        resumePosition = C.TIME_UNSET;
        lastUpdateTime = 0L;
        tracksApplied = false;
        startRequested = false;
        // The first commit's other names of the seek controller and the diagnostics: one object each.
        dpadSeekController = seekController;
        diagnostics = progressTracker;
        // Subtitle searches and the OpenSubtitles language fetch run here; onDestroy shuts it down.
        shutdownExecutor = Executors.newSingleThreadExecutor();
        // Posted once the video format is known (ready, tracks changed): frame-rate detection.
        audioFactory = new PlayerTickTask(this, 1);
        trackLabelCache = new HashMap<>();
        frameRates = supportedFrameRates = new float[]{23.976f, 24f, 25f, 29.97f, 30f, 50f, 59.94f, 60f};
    }

    public static void applyVideoTrackOverride(VideoPlayerActivity activity, Tracks tracks) {
        if (activity.player == null || tracks == null) return;


        int trackMode = activity.videoTrackMode;

        // Repli automatique si le HDR est demandé mais non supporté
        if (trackMode == 1 && !activity.hdrSupported) {
            trackMode = 0;
        }

        // Résolution initiale suivant le mode demandé
        TrackCandidate2 candidate = null;
        if (trackMode == 1) {
            candidate = findBestVideoTrack(tracks, true);   // HDR
        } else if (trackMode == 2) {
            candidate = findBestVideoTrack(tracks, false);  // SDR
        }

        // Repli en mode Auto si aucun candidat trouvé
        if (candidate == null && trackMode != 0) {
            trackMode = 0;
        }

        TrackSelectionParameters.Builder builder = activity.player.getTrackSelectionParameters().buildUpon();

        if (trackMode == 0) {
            // AUTO → plus aucune restriction
            builder.clearOverridesOfType(C.TRACK_TYPE_VIDEO);
            activity.player.setTrackSelectionParameters(builder.build());
            // The codec label is read from the player's current format right after the parameters
            // change, so it may still describe the track that was playing before the new selection
            // takes effect.
            activity.videoCodec = getHdrType(activity.player.getVideoFormat());
            activity.updateVideoInfo();
        } else {
            builder.clearOverridesOfType(C.TRACK_TYPE_VIDEO);
            if (candidate != null) {
                builder.setOverrideForType(new TrackSelectionOverride(candidate.group.getMediaTrackGroup(), candidate.trackIndex));
            }
            activity.player.setTrackSelectionParameters(builder.build());
            activity.videoCodec = getHdrType(activity.player.getVideoFormat());
            activity.updateVideoInfo();
        }
    }

    /**
     * Each Build field is null-guarded and lower-cased with Locale.ROOT so the checks do not
     * depend on the device language.
     */
    public static boolean isEmulatorDevice() {
        String fingerprint = Build.FINGERPRINT != null ? Build.FINGERPRINT.toLowerCase(Locale.ROOT) : "";
        String model = Build.MODEL != null ? Build.MODEL.toLowerCase(Locale.ROOT) : "";
        String brand = Build.BRAND != null ? Build.BRAND.toLowerCase(Locale.ROOT) : "";
        String device = Build.DEVICE != null ? Build.DEVICE.toLowerCase(Locale.ROOT) : "";

        return fingerprint.contains("generic") ||
                fingerprint.contains("emulator") ||
                model.contains("emulator") ||
                model.contains("android sdk built for x86") ||
                brand.contains("generic") ||
                device.contains("generic");
    }

    public static void applySubtitlePreferences(VideoPlayerActivity activity, String contentId) {
        if (activity.player == null || contentId.isEmpty()) {
            return;
        }

        SharedPreferences prefs = activity.getSharedPreferences("PlayerPreferences", Context.MODE_PRIVATE);
        boolean subtitlesDisabled = prefs.getBoolean("subtitle_track_disabled_" + contentId, false);
        String trackLanguage = prefs.getString("subtitle_track_lang_" + contentId, null);
        String trackLabel = prefs.getString("subtitle_track_label_" + contentId, null);
        String mimeType = prefs.getString("subtitle_track_mime_" + contentId, null);
        String trackId = prefs.getString("subtitle_track_id_" + contentId, null);
        // Integer.MIN_VALUE marks "not stored", because getInt needs a non-null default. It
        // becomes null below, so a stored value of MIN_VALUE itself cannot be told apart from an
        // absent one.
        int roleFlags = prefs.getInt("subtitle_track_role_flags_" + contentId, Integer.MIN_VALUE);
        int selectionFlags = prefs.getInt("subtitle_track_selection_flags_" + contentId, Integer.MIN_VALUE);
        Integer resolvedRoleFlags = roleFlags == Integer.MIN_VALUE ? null : roleFlags;
        Integer resolvedSelectionFlags = selectionFlags == Integer.MIN_VALUE ? null : selectionFlags;

        // Role and selection flags are left out of this check: flags stored without any of these
        // five keys do not count as a saved preference.
        boolean hasPreference = prefs.contains("subtitle_track_disabled_" + contentId)
                || prefs.contains("subtitle_track_lang_" + contentId)
                || prefs.contains("subtitle_track_label_" + contentId)
                || prefs.contains("subtitle_track_mime_" + contentId)
                || prefs.contains("subtitle_track_id_" + contentId);

        Handler handler = activity.handler;

        if (hasPreference) {
            if (subtitlesDisabled) {
                activity.player.setTrackSelectionParameters(
                        activity.player.getTrackSelectionParameters()
                                .buildUpon()
                                .clearOverridesOfType(C.TRACK_TYPE_TEXT)
                                .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true)
                                .build()
                );
                return;
            }

            // applique la piste mémorisée après un court délai
            handler.postDelayed(new PlaylistActionTask(
                    activity,
                    trackId,
                    trackLanguage,
                    trackLabel,
                    mimeType,
                    resolvedRoleFlags,
                    resolvedSelectionFlags,
                    2
            ), 500L);

            return;
        }

        // aucune préférence -> règle globale user
        if (activity.player != null) {
            SharedPreferences globalPrefs =
                    activity.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);

            boolean enabledByDefault =
                    globalPrefs.getBoolean("subtitles_enabled_default", false);

            // Starts by clearing text overrides and refusing undetermined-language text tracks, so
            // both the disabled and enabled branches begin from the same base.
            TrackSelectionParameters.Builder builder =
                    activity.player.getTrackSelectionParameters().buildUpon()
                            .clearOverridesOfType(C.TRACK_TYPE_TEXT)
                            .setSelectUndeterminedTextLanguage(false);

            if (!enabledByDefault) {
                // An empty preferred language and zero role flags remove any earlier text
                // preference, in addition to disabling text tracks outright.
                activity.player.setTrackSelectionParameters(
                        builder
                                .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true)
                                .setPreferredTextLanguage("")
                                .setPreferredTextRoleFlags(0)
                                .build()
                );
            } else {
                // 1) Réglages user
                SharedPreferences playerPrefs =
                        activity.getSharedPreferences("PlayerPreferences", Context.MODE_PRIVATE);

                String userLang = playerPrefs.getString("pref_subtitle_default_language", null);
                Locale deviceLocale = activity.getDeviceLocale();

                // langue user, sinon langue de l'appareil
                String preferredLanguage = !TextUtils.isEmpty(userLang)
                        ? userLang
                        : (deviceLocale != null ? deviceLocale.toLanguageTag() : "");

                // labelHint optionnel
                String labelHint = activity.getSharedPreferences("PlayerPreferences", Context.MODE_PRIVATE)
                        .getString("pref_subtitle_default_label_hint", null);

                ArrayList<GroupTrackRef> preferred = new ArrayList<>();

                // 2) priorité user lang
                final HashSet<String> set = new HashSet<>();
                addLanguageTokens(set, userLang);
                if (!set.isEmpty()) preferred.add(new GroupTrackRef(set, userLang));

                // 3) fallback device lang (si différent)
                String deviceLang = (deviceLocale != null) ? deviceLocale.toLanguageTag() : null;
                // Passing null first lets addLanguageTokens decide what an absent language
                // contributes. The device group is added only when it differs from the user
                // language, so the same language is not listed twice in the priority list.
                final HashSet<String> set1 = new HashSet<>();
                addLanguageTokens(set1, null);
                if (deviceLocale != null) {
                    addLanguageTokens(set1, deviceLocale.getLanguage());
                    // getISO3Language throws MissingResourceException for locales with no
                    // three-letter code; such a locale then just contributes its other tokens.
                    try {
                        addLanguageTokens(set1, deviceLocale.getISO3Language());
                    } catch (MissingResourceException ignored) {
                    }
                    addLanguageTokens(set1, deviceLocale.toLanguageTag());
                }
                if (!set1.isEmpty() && !TextUtils.equals(deviceLang, userLang)) {
                    preferred.add(new GroupTrackRef(set1, deviceLang));
                }

                // 4) fallback EN si besoin
                final HashSet<String> set2 = new HashSet<>();
                addLanguageTokens(set2, "en");
                if (!set2.isEmpty()) preferred.add(new GroupTrackRef(set2, "en"));

                activity.player.setTrackSelectionParameters(
                        builder
                                .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false)
                                .setPreferredTextLanguage(!TextUtils.isEmpty(preferredLanguage) ? preferredLanguage : "")
                                .setPreferredTextRoleFlags(C.ROLE_FLAG_SUBTITLE | C.ROLE_FLAG_CAPTION)
                                .build()
                );

                // applique la sélection réelle une fois les pistes chargées
                handler.postDelayed(new DispatchTask(activity, preferred, labelHint, 29), 500L);
            }
        }

    }

    /**
     * Returns the frame rate of the first supported video track with a valid rate, snapped to a
     * standard value, rather than the highest across tracks. Returns 0 when tracks is null or
     * nothing qualifies.
     */
    public static float maxFrameRate(Tracks tracks) {
        if (tracks == null) return 0f;


        for (Tracks.Group group : tracks.getGroups()) {
            if (group.getType() != C.TRACK_TYPE_VIDEO) continue;


            for (int i = 0; i < group.length; i++) {
                if (group.isTrackSupported(i)) {
                    Format format = group.getTrackFormat(i);

                    float fps = format.frameRate;

                    // When the container gives no frame rate, an estimate is taken from the codec
                    // initialization data; without that data the track is skipped by the validity
                    // check.
                    if (fps == Format.NO_VALUE || fps <= 0f) {
                        // estimation si le fichier ne le donne pas
                        if (format.initializationData != null) {
                            fps = DialogHelper.parseSpsFrameRate(format.sampleMimeType, format.initializationData);
                        }
                    }

                    if (isValidFrameRate(fps)) {

                        return snapFrameRate(fps);
                    }
                }
            }
        }

        return 0f;
    }

    /**
     * Any empty, null or unparseable input, including overflow, yields -1, so -1 cannot be told
     * apart from a real parsed value of -1.
     */
    public static int parseIntOrMinusOne(String value) {
        if (TextUtils.isEmpty(value)) return -1;
        try {
            return Integer.parseInt(value);
        } catch (Exception ignore) {
            return -1;
        }
    }

    public static void handleVideoFallback(VideoPlayerActivity activity, Format videoFormat) {
        // Guards against handling several unsupported-track reports for one load; only the first
        // report runs the fallback chain.
        if (activity.videoFallbackChecked) {
            return;
        }
        activity.videoFallbackChecked = true;

        String originalUrl = activity.getIntent().getStringExtra("videoUrl");
        String mime = videoFormat.sampleMimeType != null ? videoFormat.sampleMimeType.toLowerCase(Locale.ROOT) : "";
        Log.w("VideoPlayerActivity", "[VIDEO-FALLBACK] Piste vidéo non supportée détectée: mime=" + videoFormat.sampleMimeType
                + ", res=" + videoFormat.width + "x" + videoFormat.height
                + ", bitrate=" + videoFormat.bitrate
                + ", codec=" + videoFormat.codecs);

        boolean isAv1 = mime.contains("video/av01")
                || (videoFormat.codecs != null
                && videoFormat.codecs.toLowerCase(Locale.ROOT).contains("av01"));

        if (!activity.softwareAv1Enabled && !activity.av1FallbackTried && isAv1) {
            // Prefers the URI currently playing over the intent's original URL, because an earlier
            // fallback may already have switched streams.
            String decoderUrl = (activity.currentUri != null && !activity.currentUri.isEmpty())
                    ? activity.currentUri
                    : originalUrl;
            if (decoderUrl != null && !decoderUrl.isEmpty()) {
                activity.av1FallbackTried = true;
                Log.w("VideoPlayerActivity", "[VIDEO-FALLBACK] Activation du décodage logiciel AV1 pour éviter l'écran noir");
                activity.softwareAv1Enabled = true;
                activity.runOnUiThread(new PlayerTask(activity, decoderUrl, 7));
                // The flag is reset so that a later unsupported-track check on the restarted
                // stream can still reach the HLS fallback. av1FallbackTried stays set, so the
                // software AV1 step runs at most once per activity.
                activity.videoFallbackChecked = false;
                return;
            }
        }

        // The HLS retry is only attempted when toHlsUrl yields a different URL; an identical or
        // null result falls through to the final handler task instead of reloading the same
        // stream.
        if (!activity.hlsFallbackTried && originalUrl != null) {
            String hlsUrl = toHlsUrl(originalUrl);
            if (hlsUrl != null && !hlsUrl.equals(originalUrl)) {
                activity.hlsFallbackTried = true;
                activity.runOnUiThread(new PlayerTask(activity, hlsUrl, 8));
                return;
            }
        }
        activity.handler.post(new PlayerTaskRunnable(activity, 23));
    }

    public static void disableAudioOffload(DefaultAudioSink.Builder builder) {
        if (builder == null) {
            return;
        }
        try {
            // Looks up the offload setter by reflection so the same code runs against media3
            // builds that have setOffloadMode and builds that only have the older boolean setter.
            // Passing 0 is the mode value used here to turn offload off.
            DefaultAudioSink.Builder.class.getMethod("setOffloadMode", int.class)
                    .invoke(builder, 0);
            return;
        } catch (NoSuchMethodException ignored) {
            // fallback sur l'API héritée
        } catch (Exception e) {
            Log.w("VideoPlayerActivity", "Impossible d'appeler setOffloadMode", e);
            return;
        }
        try {
            DefaultAudioSink.Builder.class.getMethod("setOffloadedPlayback", boolean.class)
                    .invoke(builder, false);
        } catch (NoSuchMethodException ignored) {
            Log.w("VideoPlayerActivity", "Aucune API disponible pour désactiver l'offload audio");
        } catch (Exception e) {
            Log.w("VideoPlayerActivity", "Impossible de désactiver l'offload audio via setOffloadedPlayback", e);
        }
    }

    /**
     * A track counts as forced if the container flag is set, or if its label, language or id
     * contains one of the forced keywords, which catches streams that mark forced subtitles only
     * by name.
     */
    public static boolean isForcedSubtitleTrack(Format format) {
        if (format == null) {
            return false;
        }
        if ((format.selectionFlags & C.SELECTION_FLAG_FORCED) != 0) {
            return true;
        }
        return containsForcedKeyword(format.label)
                || containsForcedKeyword(format.language)
                || containsForcedKeyword(format.id);
    }

    /**
     * Same rule as parseIntOrMinusOne for longs: empty, null, malformed or overflowing input all
     * return -1.
     */
    public static long parseLongOrMinusOne(String value) {
        if (TextUtils.isEmpty(value)) return -1L;
        try {
            return Long.parseLong(value);
        } catch (Exception ignore) {
            return -1L;
        }
    }

    public static String buildAudioDebugInfo(VideoPlayerActivity activity,
                                             String origin,
                                             Format format,
                                             AudioSink.AudioTrackConfig outputConfig) {
        StringBuilder sb = new StringBuilder();
        sb.append("origin=").append(origin);
        sb.append(" input=");
        if (format == null) {
            sb.append("<null>");
        } else {
            String mime = !TextUtils.isEmpty(format.sampleMimeType) ? format.sampleMimeType : "unknown";
            sb.append(mime);
            if (!TextUtils.isEmpty(format.codecs)) {
                sb.append(" codecs=").append(format.codecs);
            }
            if (format.channelCount != Format.NO_VALUE) {
                sb.append(" ch=").append(format.channelCount);
            }
            if (format.sampleRate != Format.NO_VALUE) {
                sb.append(" hz=").append(format.sampleRate);
            }
            if (format.bitrate != Format.NO_VALUE) {
                sb.append(" bitrate=").append(format.bitrate);
            }
        }
        if (outputConfig != null) {
            sb.append(" output=").append(describeAudioConfig(outputConfig));
            int encoding = outputConfig.encoding;
            // encodages PCM (entiers, flottant, big endian)
            boolean isPcm = encoding == 2 || encoding == 3 || encoding == 4 || encoding == 21 || encoding == 22
                    || encoding == 268435456 || encoding == 1342177280 || encoding == 1610612736;
            sb.append(" outputType=").append(isPcm ? "PCM" : "BITSTREAM");
        }
        // These flags follow the input and output description so that a single log line shows the
        // passthrough preference, its support and any temporary PCM fallback.
        sb.append(" pass=").append(activity.audioPassthrough);
        sb.append(" pref=").append(activity.audioPassthroughEnabled);
        sb.append(" supported=").append(activity.audioPassthroughAvailable);
        sb.append(" tempOff=").append(activity.audioFallbackPcm);
        sb.append(" fallback=").append(activity.audioFallbackActive);
        if (format != null) {
            sb.append(" outputSupport=").append(activity.isFormatEncodingSupported(format));
        }
        return sb.toString();
    }

    /**
     * Plain substring match, so "cc" also matches words that merely contain those letters; any
     * such label is treated as hearing-impaired.
     */
    public static boolean isHearingImpairedLabel(String value) {
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        String lower = value.toLowerCase(Locale.ROOT);
        return lower.contains("sdh")
                || lower.contains("hoh")
                || lower.contains("hearing")
                || lower.contains("caption")
                || lower.contains("malentendant")
                || lower.contains("mal entendant")
                || lower.contains("cc");
    }
    public PlayerTickTask primaryTickTask;

    public AppDatabase database;
    public LinearLayout afrSettingsButton;
    public TextView afrInfoView;
    public boolean passthroughLocked;
    public boolean preferSoftwareAudioDecoders;
    public PlayerTickTask secondaryTickTask;
    public PlayerTaskRunnable autoHideTask;
    public float frameRate = -1.0F;
    public boolean softwareDecoderFallback;
    public String originalVideoUrl;
    public boolean watchedFlag;
    public int audioTrackIndex;
    public final SmoothSeekController dpadSeekController;
    public long lastPosition;

    public long bufferedPositionMs;
    public boolean urlFallbackTried;
    public boolean softwareFallbackTried;
    public boolean pendingDecoderRetry;
    public long lastActionTimeMs;
    public final PlayerDiagnostics diagnostics;
    public ExecutorService taskExecutor;
    public boolean subtitlesConnected;

    public static DefaultAudioSink createAudioSink(VideoPlayerActivity activity) {
        DefaultAudioSink.Builder builder = new DefaultAudioSink.Builder()
                .setEnableFloatOutput(false)
                .setEnableAudioTrackPlaybackParams(false);
        disableAudioOffload(builder);

        boolean tryPassthrough = activity.isAudioPassthroughActive();

        // Passthrough uses the device's reported capabilities; otherwise a stereo-fallback set is
        // used, keeping the sink on PCM output.
        AudioCapabilities capsForSink = tryPassthrough ? activity.audioCapabilities : withStereoFallback(activity.audioCapabilities);
        if (capsForSink != null) {
            builder.setAudioCapabilities(capsForSink);
        }

        // Processors are left out in passthrough because encoded bitstreams cannot be changed by a
        // PCM processor such as the audio offset one.
        if (tryPassthrough) {
            builder.setAudioProcessors(new AudioProcessor[0]);
        } else {
            builder.setAudioProcessors(activity.audioProcessor != null
                    ? new AudioProcessor[]{activity.audioProcessor}
                    : new AudioProcessor[0]);
        }

        try {
            DefaultAudioSink sink = builder.build();
            // The passthrough flag is set only after build succeeds, so it never claims
            // passthrough for a sink that was never made.
            activity.audioPassthrough = tryPassthrough;
            activity.runOnUiThread(new PlayerTaskRunnable(activity, 12));
            return sink;
        } catch (IllegalArgumentException | UnsupportedOperationException e) {
            Log.w("VideoPlayerActivity", "Audio passthrough indisponible, fallback PCM (préférence conservée)", e);
            activity.audioPassthrough = false;
            activity.audioFallbackPcm = true;
            activity.passthroughLocked = true;

            DefaultAudioSink.Builder fallbackBuilder = new DefaultAudioSink.Builder()
                    .setEnableFloatOutput(false)
                    .setEnableAudioTrackPlaybackParams(false);
            disableAudioOffload(fallbackBuilder);
            fallbackBuilder.setAudioCapabilities(withStereoFallback(activity.audioCapabilities));

            if (activity.audioProcessor != null) {
                fallbackBuilder.setAudioProcessors(new AudioProcessor[]{activity.audioProcessor});
            }

            activity.runOnUiThread(new PlayerTaskRunnable(activity, 13));

            try {
                return fallbackBuilder.build();
            } catch (Exception e2) {
                Log.e("VideoPlayerActivity", "Impossible de créer l'audio sink fallback", e2);
                // If even the PCM sink cannot be built the error is rethrown, since there is no
                // further fallback.
                throw e2;
            }
        }
    }

    public static boolean isThresholdReached(long positionMs, long durationMs) {
        // A zero or unknown duration never counts as reached; otherwise only a position at or past
        // the end does.
        if (durationMs <= 0L) {
            return false;
        }
        if (positionMs >= durationMs) {
            return true;
        }

        return false;
    }

    // Picks an audio track by codec priority when the player has none selected.
    public static void selectBestAudioTrack(VideoPlayerActivity activity) {
        try {
            Player p = activity.player;
            if (p == null) return;
            Tracks tracks = p.getCurrentTracks();

            boolean hasSelectedAudio = false;
            for (Tracks.Group g : tracks.getGroups()) {
                if (g.getType() != C.TRACK_TYPE_AUDIO) continue;
                for (int i = 0; i < g.length; i++) {
                    if (g.isTrackSelected(i)) {
                        hasSelectedAudio = true;
                        break;
                    }
                }
            }
            // An audio track already selected is left alone; an override is built only when no
            // audio is playing.
            if (hasSelectedAudio) return;

            Map<String, Integer> priority = new HashMap<>();
            // With passthrough the encoded Dolby and DTS formats come first so they reach the
            // output device, and PCM-friendly AAC drops to 10; without it AAC comes first.
            if (activity.isAudioPassthroughActive()) {
                priority.put(MimeTypes.AUDIO_E_AC3_JOC, 1);
                priority.put(MimeTypes.AUDIO_E_AC3, 2);
                priority.put(MimeTypes.AUDIO_AC3, 3);
                priority.put("audio/dts-hd", 4);
                priority.put("audio/vnd.dts.hd", 4);
                priority.put("audio/dts", 5);
                priority.put("audio/vnd.dts", 5);
                priority.put(MimeTypes.AUDIO_AC4, 6);
                priority.put(MimeTypes.AUDIO_AAC, 10);
                priority.put("audio/opus", 11);
                priority.put("audio/flac", 12);
                priority.put(MimeTypes.AUDIO_RAW, 13);
            } else {
                priority.put(MimeTypes.AUDIO_AAC, 1);
                priority.put(MimeTypes.AUDIO_AC3, 2);
                priority.put(MimeTypes.AUDIO_E_AC3, 3);
                priority.put(MimeTypes.AUDIO_E_AC3_JOC, 3);
                priority.put("audio/dts", 4);
                priority.put("audio/vnd.dts", 4);
                priority.put("audio/dts-hd", 4);
                priority.put("audio/vnd.dts.hd", 4);
                priority.put("audio/opus", 5);
                priority.put("audio/flac", 6);
                priority.put(MimeTypes.AUDIO_RAW, 7);
            }

            Tracks.Group bestGroup = null;
            int bestIndex = -1;
            int bestPriority = Integer.MAX_VALUE;

            for (Tracks.Group g : tracks.getGroups()) {
                if (g.getType() != C.TRACK_TYPE_AUDIO) continue;
                for (int i = 0; i < g.length; i++) {
                    // Unsupported tracks and "application/" MIME types are skipped so a track the
                    // renderer cannot play is never forced.
                    if (!g.isTrackSupported(i)) continue;
                    Format f = g.getTrackFormat(i);
                    if (f.sampleMimeType == null || f.sampleMimeType.startsWith("application/")) {
                        continue;
                    }
                    // Lower numbers win; a MIME type missing from the table gets 100, and on equal
                    // priority the first track found stays, since the test is strict.
                    int p0 = priority.getOrDefault(f.sampleMimeType, 100);
                    if (p0 < bestPriority) {
                        bestPriority = p0;
                        bestGroup = g;
                        bestIndex = i;
                    }
                }
            }

            if (bestGroup != null && bestIndex >= 0) {
                TrackSelectionOverride override = new TrackSelectionOverride(bestGroup.getMediaTrackGroup(), ImmutableList.of(bestIndex));
                TrackSelectionParameters params = activity.player.getTrackSelectionParameters()
                        .buildUpon()
                        .clearOverridesOfType(C.TRACK_TYPE_AUDIO)
                        .setOverrideForType(override)
                        .build();
                Log.d("VideoPlayerActivity", "[AUDIO-FALLBACK] Sélection forcée meilleure piste: index=" + bestIndex);
                activity.player.setTrackSelectionParameters(params);
            }
        } catch (Exception ex) {
        }
    }

    public static MediaCodecSelector createCodecSelector(VideoPlayerActivity activity) {
        // AFR or an earlier video decoder failure forces the software selector, which takes
        // precedence over the dialog and hardware-block checks below.
        boolean shouldForceSoftware = activity.softwareDecoderFallback || activity.afrEnabled;
        boolean preferSoftwareAudio = activity.preferSoftwareAudioDecoders;
        if (shouldForceSoftware || preferSoftwareAudio) {
            return new SoftwareDecoderSelector(activity, shouldForceSoftware, preferSoftwareAudio);
        }
        if (activity.dialogShowing || isEmulatorDevice()) {
            return new VideoDecoderSelector(activity);
        }
        return MediaCodecSelector.DEFAULT;
    }

    public static void onPlayWhenReadyChanged(VideoPlayerActivity activity, boolean playWhenReady, int reason, String source) {
        // Only a pause while resumed, during active AFR after playback had been running, is
        // handled; a user-requested pause is left as is.
        if (!playWhenReady && activity.resumed) {
            if (activity.isAfrActive() && activity.afrWasPlaying) {
                if (reason == Player.PLAY_WHEN_READY_CHANGE_REASON_USER_REQUEST) {
                    Log.d("VideoPlayerActivity", "AFR recovery pause ignored (user-request) origin=".concat(source));
                } else {
                    Player media = activity.player;
                    // A stop at the end of the media is not treated as an AFR glitch, so it is not
                    // recovered or rewound.
                    if (media == null || media.getPlaybackState() != Player.STATE_ENDED) {
                        activity.onAfrRecoveryInterruption(source + "-playWhenReady:" + reason);
                        activity.scheduleRecovery(0L);
                    }
                }
            }
        }
    }

    public static String extractHost(String url) {
        // Distinct sentinels tell an empty URL, a URL without a host and a parse failure apart.
        if (url != null && !url.trim().isEmpty()) {
            try {
                String host = Uri.parse(url).getHost();
                return host == null ? "NO_HOST" : host;
            } catch (Exception e) {
                Log.w("VideoPlayerActivity", "[URL-TRACK] Erreur extraction domaine: " + e.getMessage());
                return "PARSE_ERROR";
            }
        }
        return "INVALID_URL";
    }

    // Switches to PCM output once per session when passthrough audio fails.
    public static boolean handleAudioPlaybackError(VideoPlayerActivity activity, PlaybackException error) {
        Throwable cause = getRootCause(error);
        int code = error.errorCode;
        boolean isAudioError = code == PlaybackException.ERROR_CODE_AUDIO_TRACK_WRITE_FAILED
                || code == PlaybackException.ERROR_CODE_DECODER_INIT_FAILED
                || code == PlaybackException.ERROR_CODE_DECODING_FAILED
                || cause instanceof AudioSink.InitializationException
                || cause instanceof MediaCodecRenderer.DecoderInitializationException
                || cause instanceof MediaCodecUtil.DecoderQueryException;

        if (!isAudioError) {
            return false;
        }

        // The three flags allow this switch once per session; a second audio error returns false
        // and is left to the caller.
        if (activity.audioPassthrough && !activity.audioFallbackPcm && !activity.passthroughLocked) {
            activity.audioFallbackPcm = true;
            activity.audioPassthrough = false;
            activity.passthroughLocked = true;
            Log.w("VideoPlayerActivity", "Audio error détectée: fallback PCM (passthrough désactivé pour cette session)");
            activity.reloadAfterChange("audio-passthrough-fallback");

            return true;
        }

        return false;
    }

    public static HashSet buildLanguageVariants(String languageTag) {
        HashSet<String> variants = new HashSet<>();
        if (TextUtils.isEmpty(languageTag)) {
            return variants;
        }
        String normalized = languageTag.trim().toLowerCase(Locale.ROOT);
        // Empty, "und" and "undefined" give an empty set, so these tags never match a requested
        // language.
        if (normalized.isEmpty() || "und".equals(normalized) || "undefined".equals(normalized)) {
            return variants;
        }
        variants.add(normalized);
        // Example: "fra-CA" gives "fra-ca", "fra", "ca" and whatever two-letter code
        // iso3ToLanguage returns for "fra".
        String[] parts = normalized.split("[-_]");
        for (String part : parts) {
            if (!TextUtils.isEmpty(part)) {
                variants.add(part);
                if (part.length() == 3) {
                    String iso2 = toIso2Language(part);
                    if (!TextUtils.isEmpty(iso2)) {
                        variants.add(iso2);
                    }
                }
            }
        }
        if (normalized.length() == 3) {
            String iso2 = toIso2Language(normalized);
            if (!TextUtils.isEmpty(iso2)) {
                variants.add(iso2);
            }
        }
        return variants;
    }

    // First tries a software/extension decoder, then an alternate stream URL.
    public static boolean handleVideoPlaybackError(VideoPlayerActivity activity, PlaybackException error) {
        Throwable cause = getRootCause(error);
        int code = error.errorCode;
        // Error code 7001 is treated like a decoder failure here.
        if (code == PlaybackException.ERROR_CODE_DECODER_INIT_FAILED
                || code == PlaybackException.ERROR_CODE_DECODING_FAILED
                || code == 7001
                || cause instanceof MediaCodecVideoDecoderException
                || cause instanceof MediaCodec.CodecException) {
            String url = activity.currentUri;
            if (TextUtils.isEmpty(url)) {
                url = activity.getIntent().getStringExtra("videoUrl");
            }
            if (cause instanceof MediaCodecVideoDecoderException || cause instanceof MediaCodec.CodecException) {
                activity.dialogShowing = true;
            }
            // First recovery step: retry the same URL with a software decoder, one time only.
            if (!activity.softwareDecoderFallback && !activity.softwareFallbackTried) {
                Log.w("VideoPlayerActivity", "[VIDEO] Échec de décodage vidéo, tentative de fallback logiciel/extension");
                activity.softwareFallbackTried = true;
                activity.pendingDecoderRetry = true;
                activity.softwareDecoderFallback = true;
                activity.runOnUiThread(new PlayerTask(activity, url, 1));
                return true;
            }
            // Second step: switch to the alternate URL from toHlsUrl, once, and only when it
            // differs from the current one.
            if (activity.urlFallbackTried || TextUtils.isEmpty(url)) {
                return false;
            }
            String alternateUrl = toHlsUrl(url);
            if (alternateUrl == null || alternateUrl.equals(url)) {
                return false;
            }
            activity.urlFallbackTried = true;
            // The URL that failed is kept before switching so the alternate attempt can be traced
            // back to it.
            activity.originalVideoUrl = url;
            activity.runOnUiThread(new PlayerTask(activity, alternateUrl, 2));
            return true;
        }
        return false;
    }

    public static String extractTmdbId(JSONObject json) {
        if (json == null) {
            return null;
        }
        try {
            JSONObject info = json.optJSONObject("info");
            if (info == null) {
                return null;
            }
            String tmdbId = info.optString("tmdb_id", "");
            // "tmdb_id" is preferred; "tmdb" is read only when the first is missing or empty, and
            // the result may be an empty string.
            return TextUtils.isEmpty(tmdbId) ? info.optString("tmdb", "") : tmdbId;
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isSupportedSubtitleFormat(Format format) {
        String mimeType = format.sampleMimeType;

        // A track with no MIME type is accepted only if it is flagged as forced.
        if (mimeType == null) {
            return isForcedSubtitleTrack(format);
        }

        String lowerMime = mimeType.toLowerCase(Locale.ROOT);

        if (lowerMime.contains("subrip") ||
                lowerMime.contains("vtt") ||
                lowerMime.contains("ttml") ||
                lowerMime.contains("ass") ||
                lowerMime.contains("ssa") ||
                lowerMime.contains("dvb") ||
                lowerMime.contains("pgs") ||
                lowerMime.contains("vobsub") ||
                lowerMime.contains("text") ||
                lowerMime.contains("cea-608") ||
                lowerMime.contains("cea608") ||
                lowerMime.contains("cea-708") ||
                lowerMime.contains("cea708") ||
                lowerMime.contains("tx3g") ||
                lowerMime.contains("sub") ||
                lowerMime.equals("application/x-subrip") ||
                lowerMime.equals("application/x-mp4-vtt") ||
                lowerMime.equals("application/x-media3-cues")) {
            return true;
        }

        DebugLogger.warn(new StringBuilder("Format de sous-titres non supporté: "), format.sampleMimeType, "VideoPlayerActivity");
        return false;
    }

    public static boolean isPastThreshold(VideoPlayerActivity activity, long positionMs, long durationMs) {
        // The threshold setting is a percentage: with 90, a 6000 ms position of a 6600 ms duration
        // gives 0.909 and counts as watched.
        return durationMs > 0L
                && (float) positionMs / durationMs >= AppPreferences.get(activity).getWatchedThreshold() / 100.0F;
    }

    // Best video group whose tracks are HDR (or not, as asked), judged by its best track.
    public static TrackCandidate2 findBestVideoTrack(Tracks tracks, boolean wantHdr) {
        TrackCandidate2 best = null;
        for (Tracks.Group group : tracks.getGroups()) {
            if (group.getType() != C.TRACK_TYPE_VIDEO) continue;
            ArrayList<Integer> indices = new ArrayList<>();
            Format bestFormat = null;
            for (int i = 0; i < group.length; i++) {
                if (group.isTrackSupported(i)) {
                    Format trackFormat = group.getTrackFormat(i);
                    // Only tracks whose HDR state matches wantHdr are kept, so a group mixing HDR
                    // and SDR tracks contributes only the matching half.
                    if (wantHdr == !TextUtils.isEmpty(getHdrType(trackFormat))) {
                        indices.add(i);
                        if (bestFormat == null || isBetterQuality(trackFormat, bestFormat)) {
                            bestFormat = trackFormat;
                        }
                    }
                }
            }
            if (!indices.isEmpty() && bestFormat != null) {
                TrackCandidate2 candidate = new TrackCandidate2(group, ImmutableList.copyOf(indices), bestFormat);
                // A group replaces the current best only when its best format is strictly better;
                // on a tie the earlier group stays.
                if (best != null && !isBetterQuality(bestFormat, best.format)) continue;
                best = candidate;
            }
        }
        return best;
    }

    public static void checkDolbyVision(VideoPlayerActivity activity) {
        if (activity.player == null) return;
        Format videoFormat = activity.player.getVideoFormat();
        if (videoFormat == null) return;
        String mimeType = videoFormat.sampleMimeType;
        if (mimeType != null && mimeType.startsWith("video/dolby-vision")) {
        }
    }

    public static GroupTrackRef selectPreferredSubtitle(Tracks tracks, Set languageVariants, String preferredLocale) {
        GroupTrackRef exactRef = null;
        GroupTrackRef languageRef = null;
        GroupTrackRef anyRef = null;

        String preferredLang = normalizeLocale(preferredLocale);

        for (Tracks.Group group : tracks.getGroups()) {
            if (group.getType() != C.TRACK_TYPE_TEXT) continue;

            for (int i = 0; i < group.length; i++) {
                // A track the player reports as unsupported is still considered while it is
                // selected, so a forced track already playing keeps priority.
                if (!group.isTrackSupported(i) && !group.isTrackSelected(i)) continue;

                Format format = group.getTrackFormat(i);
                if (!isSupportedSubtitleFormat(format)) continue;
                if (!isForcedSubtitleTrack(format)) continue;

                GroupTrackRef ref = new GroupTrackRef(group, i);

                // 1) piste forcée déjà sélectionnée -> priorité absolue
                if (group.isTrackSelected(i)) {
                    return ref;
                }

                // 2) pistes forcées dans une des langues voulues
                if (matchesLanguage(format, languageVariants)) {
                    if (languageRef == null) languageRef = ref;

                    // 3) langue exacte
                    String formatLang = normalizeLocale(format.language);
                    if (!TextUtils.isEmpty(preferredLang) && !TextUtils.isEmpty(formatLang) && preferredLang.equals(formatLang)) {
                        // Unlike languageRef, exactRef is overwritten, so the last exact match
                        // wins while the first language match is kept.
                        exactRef = ref;
                    }
                }

                if (anyRef == null) anyRef = ref;
            }
        }
        // Priorité: exacte > langue voulue > première piste forcée
        if (exactRef != null) return exactRef;
        if (languageRef != null) return languageRef;
        return anyRef;
    }

    public static boolean isValidFrameRate(float rate) {
        // NaN and infinity already fail the range test, so the later checks do not change the
        // result; the valid range is open, 1 to 240 exclusive.
        return rate > 1.0F && rate < 240.0F && !Float.isNaN(rate) && !Float.isInfinite(rate);
    }

    public static void updateVideoSizeInfo(VideoPlayerActivity activity, VideoSize size) {
        if (activity.videoInfoView != null) {
            activity.videoSizeInfo = getResolutionLabel(size);
            String text = activity.formatVideoInfo(activity.videoSizeInfo);
            // An empty label hides the info view; the top info bar is only shown and never hidden
            // here.
            if (TextUtils.isEmpty(text)) {
                activity.videoInfoView.setVisibility(View.GONE);
            } else {
                activity.videoInfoView.setText(text);
                activity.videoInfoView.setVisibility(View.VISIBLE);
                View infoBarTop = activity.findViewById(R.id.infoBarTop);
                if (infoBarTop != null) {
                    infoBarTop.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public static GroupTrackRef selectFallbackSubtitle(Tracks tracks, Set languageVariants, String preferredLocale, String requestedLocale) {
        if (languageVariants == null || languageVariants.isEmpty()) {
            return null;
        }

        Tracks.Group bestGroup = null;
        int bestIndex = -1;
        int bestScore = Integer.MAX_VALUE;

        for (Tracks.Group group : tracks.getGroups()) {
            if (group.getType() != C.TRACK_TYPE_TEXT) continue;
            for (int i = 0; i < group.length; i++) {
                if (!group.isTrackSupported(i)) continue;
                Format format = group.getTrackFormat(i);
                if (!isSupportedSubtitleFormat(format)) continue;
                if (isForcedSubtitleTrack(format)) continue;
                // Tracks that match no requested language keep Integer.MAX_VALUE and can never
                // beat a matching track, which scores 8 at most (0 + 3 + 2 + 1).
                int score = Integer.MAX_VALUE;

                // This test always passes, because empty or null sets already returned null at the
                // top.
                if (!languageVariants.isEmpty()) {
                    boolean matchesLanguage = false;
                    for (Object variant : buildLanguageVariants(format.language)) {
                        if (languageVariants.contains((String) variant)) {
                            matchesLanguage = true;
                            break;
                        }
                    }
                    if (matchesLanguage) {
                        score = 0;
                        // Préférence fine sur la langue (évite de retomber sur une autre variante de la même famille
                        // si une version exacte est disponible).
                        String formatLangLower = normalizeLocale(format.language);
                        String requestLangLower = normalizeLocale(preferredLocale);
                        if (!TextUtils.isEmpty(requestLangLower) && !TextUtils.isEmpty(formatLangLower)) {
                            if (requestLangLower.equals(formatLangLower)) {
                                // Worked range: exact language, same forced state, default and
                                // autoselect flags gives 0 - 4 - 2 = -6, the best score possible;
                                // a forced label not asked for, with neither flag, gives 0 + 3 + 2
                                // + 1 = 6 before the language bonus.
                                score -= 4;
                            } else if (requestLangLower.startsWith(formatLangLower) || formatLangLower.startsWith(requestLangLower)) {
                                score -= 2;
                            }
                        }

                        boolean formatLabelForced = containsForcedKeyword(format.label);
                        boolean requestedForced = containsForcedKeyword(requestedLocale);
                        if (formatLabelForced == requestedForced) {
                            score -= 2;
                        } else if (!requestedForced && formatLabelForced) {
                            score += 3;
                        }

                        if ((format.selectionFlags & C.SELECTION_FLAG_DEFAULT) == 0) {
                            score += 2;
                        }
                        if ((format.selectionFlags & C.SELECTION_FLAG_AUTOSELECT) == 0) {
                            score += 1;
                        }
                    }
                }

                if (score < bestScore) {
                    bestScore = score;
                    bestGroup = group;
                    bestIndex = i;
                }
            }
        }

        // Without the score check, a supported non-forced track in another language would still
        // win with Integer.MAX_VALUE, since the first such track sets bestGroup; the check turns
        // that case into null.
        if (bestGroup != null && bestIndex >= 0 && bestScore < Integer.MAX_VALUE) {
            return new GroupTrackRef(bestGroup, bestIndex);
        }
        return null;
    }
    public static final String[] FORCED_SUBTITLE_KEYWORDS = new String[]{"forced", "forcé", "forç", "forz", "oblig", "obblig"};
    public String contentTitle;

    // Views overlay
    public TextView audioBitrateView;
    public TextView audioSampleRateView;
    public TextView audioChannelsView;
    public String afrStateTag;
    // OpenSubtitles Integration
    public MediaItem.SubtitleConfiguration subtitleConfig;

    public final ExecutorService shutdownExecutor;
    public boolean tolerantStreamMode;

    // Position et progression courante (ms)
    public long lastPositionMs;
    public String lastErrorMessage;
    public String streamLabel;

    /**
     * Accepts only lowercase http or https with a non-blank host; anything else, including a parse
     * failure, returns false with a warning.
     */
    public static boolean isValidHttpUrl(String url) {
        if (url == null || url.trim().isEmpty()) {
            Log.w("VideoPlayerActivity", "[URL-VALIDATION] URL vide ou null");
            return false;
        }
        try {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            String host = uri.getHost();
            if (scheme == null) {
                Log.w("VideoPlayerActivity", "[URL-VALIDATION] Pas de schéma dans l'URL");
                return false;
            }
            if (host == null || host.trim().isEmpty()) {
                Log.w("VideoPlayerActivity", "[URL-VALIDATION] Pas de host dans l'URL");
                return false;
            }
            if (!scheme.equals("http") && !scheme.equals("https")) {
                Log.w("VideoPlayerActivity", "[URL-VALIDATION] Schéma non supporté: ".concat(scheme));
                return false;
            }
            Log.d("VideoPlayerActivity", "[URL-VALIDATION] URL valide: scheme=" + scheme + ", host=" + host);
            return true;
        } catch (Exception e) {
            Log.w("VideoPlayerActivity", "[URL-VALIDATION] Erreur parsing URL: " + e.getMessage());
            return false;
        }
    }

    /**
     * Series content never gets this 1 s tick; any earlier task is cancelled first so only one is
     * queued at a time.
     */
    public static void maybeScheduleAutoplay(VideoPlayerActivity activity) {
        if (activity.isSeries || activity.player == null) {
            activity.cancelScheduledTasks();
            return;
        }

        activity.cancelScheduledTasks();

        PlayerTickTask task = activity.delayedTask = new PlayerTickTask(activity, 2);
        activity.handler.postDelayed(task, 1000L);
    }

    /**
     * Sticky focus, edge count and anchor are all turned off, so the list scrolls as a plain
     * linear layout.
     */
    public static void configureRecyclerView(RecyclerView rv, ArrayList items, int initialIndex, PlayerOverlayState overlayHost) {
        StickyFocusLinearLayoutManager lm = new StickyFocusLinearLayoutManager();
        lm.stickyEnabled = false;
        lm.setEdgeCount(0);
        lm.setAnchorFraction(0.0f);
        rv.setLayoutManager(lm);
        rv.setHasFixedSize(true);
        rv.setNestedScrollingEnabled(false);
        rv.setAdapter(new SelectionListAdapter(items, initialIndex, overlayHost, (byte) 0));
    }

    /**
     * Order matters: the pending watchdog is cancelled and its time reset before any check, so
     * even an ignored fallback stops further triggers.
     */
    public static void triggerAutoplayFallback(VideoPlayerActivity activity, String reason) {
        Log.w("VideoPlayerActivity", "*** AUTOPLAY FALLBACK DÉCLENCHÉ: " + reason + " ***");

        // Arrêter les tâches périodiques existantes
        activity.pendingAutoplayMs = 0L;

        PlaybackWatchdog task = activity.autoplayFallback;
        if (task != null) {
            activity.handler.removeCallbacks(task);
        }

        if (!activity.isSeries) {
            Log.d("VideoPlayerActivity", "Fallback ignoré - pas du contenu série");
            return;
        }

        boolean autoplayOn = AppPreferences.getInstance(activity).isAutoplayEnabled();
        boolean hasNext = activity.hasNextEpisode2();
        Executor executor = activity.backgroundExecutor;

        if (!autoplayOn) {
            Log.d("VideoPlayerActivity", "Fallback ignoré - autoplay désactivé");
            executor.execute(new PlayerTaskRunnable(activity, 4));
            return;
        }

        if (!hasNext) {
            Log.d("VideoPlayerActivity", "Fallback ignoré - pas d'épisode suivant");
            executor.execute(new PlayerTaskRunnable(activity, 4));
            return;
        }

        // The flag stands for autoplay already running, so a second call while the next episode
        // loads returns without starting it again.
        if (activity.autoSubtitlesEnabled) {
            Log.d("VideoPlayerActivity", "Fallback ignoré - autoplay déjà en cours");
            return;
        }

        // Déclencher autoplay en forçant le flag
        activity.autoplayTriggered = true;
        Log.d("VideoPlayerActivity", "Fallback autoplay déclenché pour raison: " + reason);

        try {
            activity.playNextEpisode();
        } catch (Exception e) {
            Log.e("VideoPlayerActivity", "Erreur lors du fallback autoplay", e);
            // Remettre les flags à false en cas d'erreur
            activity.autoSubtitlesEnabled = false;
            activity.autoplayTriggered = false;
        }
    }

    /**
     * Empty input adds nothing; otherwise every variant from buildLanguageVariants is added.
     */
    public static void addLanguageTokens(HashSet target, String raw) {
        if (TextUtils.isEmpty(raw)) return;
        target.addAll(buildLanguageVariants(raw));
    }

    /**
     * Returns a subtitle track (type 3) by falling back in this order: an exact id match with all
     * hints, a track selected when no id was given, the first id-only match, the first full match,
     * then a track matching only language, label and mime. A null hint matches anything; an empty
     * id matches nothing.
     */
    public static GroupTrackRef findBestTrack(Tracks tracks, String idHint, String langHint, String labelHint, String mimeHint, Integer roleHint, Integer selectFlagsHint) {
        if (tracks == null) return null;
        GroupTrackRef bestJustIdentity = null;
        GroupTrackRef bestPartialWithSelection = null;
        GroupTrackRef bestPerfect = null;

        UnmodifiableListIterator<Tracks.Group> it = tracks.getGroups().listIterator(0);
        while (it.hasNext()) {
            Tracks.Group group = it.next();
            if (group.getType() != 3) continue;
            for (int i = 0; i < group.length; i++) {
                // A track is kept if it is supported or currently selected, so an active track
                // stays findable even when reported unsupported.
                if (!group.isTrackSupported(i) && !group.isTrackSelected(i)) continue;
                Format format = group.getTrackFormat(i);
                if (!isSupportedSubtitleFormat(format)) continue;

                boolean matchId = !TextUtils.isEmpty(idHint) && Objects.equals(idHint, format.id);
                boolean matchLang = langHint == null || Objects.equals(format.language, langHint);
                boolean matchLabel = labelHint == null || Objects.equals(format.label, labelHint);
                boolean matchMime = mimeHint == null || Objects.equals(format.sampleMimeType, mimeHint);
                boolean matchRole = roleHint == null || roleHint == format.roleFlags;
                boolean matchFlags = selectFlagsHint == null || selectFlagsHint == format.selectionFlags;

                if (matchId) {
                    if (matchLang && matchLabel && matchMime && matchRole && matchFlags) return new GroupTrackRef(group, i);
                    if (bestJustIdentity == null) bestJustIdentity = new GroupTrackRef(group, i);
                }
                if (matchLang && matchLabel && matchMime && matchRole && matchFlags) {
                    // With no id hint, a track that is already selected and matches every hint
                    // wins at once over earlier matches.
                    if (TextUtils.isEmpty(idHint) && group.isTrackSelected(i)) return new GroupTrackRef(group, i);
                    if (bestPartialWithSelection == null) bestPartialWithSelection = new GroupTrackRef(group, i);
                }
                // Loosest tier ignores role and selection flags; it is only used when no id match
                // or full match exists.
                if (matchLang && matchLabel && matchMime && bestPerfect == null) {
                    bestPerfect = new GroupTrackRef(group, i);
                }
            }
        }
        if (bestJustIdentity != null) return bestJustIdentity;
        if (bestPartialWithSelection != null) return bestPartialWithSelection;
        return bestPerfect;
    }

    /**
     * Tries several date layouts in turn, each parse only reached when the previous one throws.
     * The first layout that parses wins, so their order decides how ambiguous strings are read.
     */
    public static void bindDateText(TextView targetView, String rawDate) {
        if (rawDate == null || rawDate.isEmpty() || targetView == null) {
            if (targetView != null) targetView.setVisibility(View.GONE);
            return;
        }

        final String fin = rawDate;
        DateFormat out = DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault());

        try {
            Date d1 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(fin);
            if (d1 != null) rawDate = out.format(d1);
        } catch (ParseException ignored) {
            try {
                Date d2 = new SimpleDateFormat("dd-MM-yy", Locale.getDefault()).parse(fin);
                if (d2 != null) rawDate = out.format(d2);
            } catch (ParseException ignored2) {
                try {
                    Date d3 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(fin);
                    if (d3 != null) rawDate = out.format(d3);
                } catch (ParseException ignored3) {
                    try {
                        long v = Long.parseLong(fin);
                        // Values below 10,000,000,000 are treated as epoch seconds and scaled to
                        // ms. Example: 1700000000 becomes 1,700,000,000,000 ms; a 13-digit value
                        // is kept as ms.
                        if (v < 10_000_000_000L) v *= 1000L; // secondes → ms
                        rawDate = out.format(new Date(v));
                    } catch (NumberFormatException ignored4) {
                        // Reached only for text no layout parsed and Long rejected; an all-digit
                        // string here is too long for a long, so the view is hidden. Any other
                        // text is shown unchanged.
                        if (fin.matches("\\d+")) {
                            targetView.setVisibility(View.GONE);
                            return;
                        }
                    }
                }
            }
        }

        targetView.setText(rawDate);
        targetView.setVisibility(View.VISIBLE);
    }

    /**
     * Invalid or rounded-to-zero rates give an empty label, so a caller can hide the field.
     */
    public static String formatFrameRate(float fpsRaw) {
        if (!isValidFrameRate(fpsRaw)) return "";
        int rounded = Math.round(fpsRaw);
        return rounded <= 0 ? "" : (rounded + " fps");
    }

    /**
     * True if any variant of the format's language appears in the set; a null or empty set never
     * matches.
     */
    public static boolean matchesLanguage(Format format, Set set) {
        if (set == null || set.isEmpty() || format == null) return false;
        HashSet<String> formatVariants = buildLanguageVariants(format.language);
        for (String token : formatVariants) {
            if (set.contains(token)) return true;
        }
        return false;
    }

    public static void bindDelayText(TextView target, long delayMs) {
        long rounded = roundDelayMs(delayMs);
        // Only positive values get a "+"; negative values already carry "-" from %d.
        String sign = (rounded == 0) ? "" : (rounded > 0 ? "+" : "");
        target.setText(String.format("%s%d ms", sign, rounded));
    }

    public static int getAudioFormatType(String mimeType) {
        if (mimeType == null) return -1;
        switch (mimeType) {
            case "audio/ac3":
                return AudioFormat.ENCODING_AC3;
            case "audio/eac3":
                return AudioFormat.ENCODING_E_AC3;
            case "audio/vnd.dts":
            case "audio/dts":
                return AudioFormat.ENCODING_DTS;
            case "audio/vnd.dts.hd":
            case "audio/dts-hd":
                return AudioFormat.ENCODING_DTS_HD;
            case "audio/truehd":
            case "audio/true-hd":
                // Raw encoding constants are returned where no named AudioFormat field is
                // referenced; describeAudioConfig uses the same numbers.
                return 14; // ENCODING_DOLBY_TRUEHD
            case "audio/eac3-joc":
                return 18; // ENCODING_E_AC3_JOC
            case "audio/ac4":
                return 17; // ENCODING_AC4
            default:
                return -1;
        }
    }

    /**
     * Keeps only the primary subtag, lowercased: "pt_BR" becomes "pt". Empty, blank or "und" input
     * returns null.
     */
    public static String normalizeLanguage(String code) {
        if (TextUtils.isEmpty(code)) return null;
        String trimmed = code.trim();
        if (TextUtils.isEmpty(trimmed) || "und".equalsIgnoreCase(trimmed)) return null;
        String base = trimmed.replace('_', '-');
        int dash = base.indexOf('-');
        // A dash at index 0 is left in place, so a value like "-x" is kept whole.
        if (dash > 0) base = base.substring(0, dash);
        base = base.trim();
        return TextUtils.isEmpty(base) ? null : base.toLowerCase(Locale.ROOT);
    }

    public static String describeAudioConfig(AudioSink.AudioTrackConfig c) {
        // The channel count is the number of bits set in the channel mask.
        int chans = Integer.bitCount(c.channelConfig);
        String enc;
        switch (c.encoding) {
            case AudioFormat.ENCODING_INVALID:
                enc = "INVALID";
                break;
            case AudioFormat.ENCODING_PCM_16BIT:
                enc = "PCM_16";
                break;
            case AudioFormat.ENCODING_PCM_8BIT:
                enc = "PCM_8";
                break;
            case AudioFormat.ENCODING_PCM_FLOAT:
                enc = "PCM_FLOAT";
                break;
            case AudioFormat.ENCODING_AC3:
                enc = "AC3";
                break;
            case AudioFormat.ENCODING_E_AC3:
                enc = "E_AC3";
                break;
            case AudioFormat.ENCODING_DTS:
                enc = "DTS";
                break;
            case AudioFormat.ENCODING_DTS_HD:
                enc = "DTS_HD";
                break;
            case AudioFormat.ENCODING_MP3:
                enc = "MP3";
                break;
            case AudioFormat.ENCODING_AAC_LC:
                enc = "AAC_LC";
                break;
            case AudioFormat.ENCODING_AAC_HE_V1:
                enc = "AAC_HE_V1";
                break;
            case AudioFormat.ENCODING_AAC_HE_V2:
                enc = "AAC_HE_V2";
                break;
            case 14:
                enc = "TRUEHD";
                break;
            case 15:
                enc = "AAC_ELD";
                break;
            case 16:
                enc = "AAC_XHE";
                break;
            case 17:
                enc = "AC4";
                break;
            case 18:
                enc = "E_AC3_JOC";
                break;
            case 20:
                enc = "OPUS";
                break;
            case 21:
                enc = "PCM_24";
                break;
            case 22:
                enc = "PCM_32";
                break;
            case 30:
                enc = "DTS_UHD_P2";
                break;
            case 0x10000000:
                enc = "PCM_16BE";
                break;
            case 0x40000000:
                enc = "AAC_ER_BSAC";
                break;
            case 0x50000000:
                enc = "PCM_24BE";
                break;
            case 0x60000000:
                enc = "PCM_32BE";
                break;
            default:
                enc = "ENCODING(" + c.encoding + ")";
                break;
        }
        return "encoding=" + enc +
                " rate=" + c.sampleRate +
                " chMask=0x" + Integer.toHexString(c.channelConfig) +
                " ch=" + chans +
                " tunneling=" + c.tunneling +
                " offload=" + c.offload +
                " buffer=" + c.bufferSize;
    }

    /**
     * Keeps language and region: "pt_BR"-style tags are not parsed, but "pt-BR" becomes "pt-br".
     * Input that yields no language comes back as the lowercased raw text.
     */
    public static String normalizeLocale(String code) {
        if (TextUtils.isEmpty(code)) return null;
        String trimmed = code.trim();
        if (TextUtils.isEmpty(trimmed) || "und".equalsIgnoreCase(trimmed)) return null;
        try {
            Locale locale = Locale.forLanguageTag(trimmed);
            if (!TextUtils.isEmpty(locale.getLanguage())) {
                if (!TextUtils.isEmpty(locale.getCountry())) {
                    return (locale.getLanguage() + "-" + locale.getCountry()).toLowerCase(Locale.ROOT);
                }
                return locale.getLanguage().toLowerCase(Locale.ROOT);
            }
        } catch (Exception ignored) {
        }
        return trimmed.toLowerCase(Locale.ROOT);
    }

    public static String playbackStateName(int state) {
        switch (state) {
            case Player.STATE_IDLE:
                return "IDLE";
            case Player.STATE_BUFFERING:
                return "BUFFERING";
            case Player.STATE_READY:
                return "READY";
            case Player.STATE_ENDED:
                return "ENDED";
            default:
                return "UNKNOWN(" + state + ")";
        }
    }

    /**
     * Walks to the deepest cause, stopping on a self-referencing cause so the loop ends.
     */
    public static Throwable getRootCause(PlaybackException error) {
        Throwable cur = error;
        while (cur.getCause() != null && cur.getCause() != cur) {
            cur = cur.getCause();
        }
        return cur;
    }

    /**
     * Unknown indices fall back to 18 sp and a transparent background.
     */
    public static void applySubtitleStyle(TextView target, int sizeIdx, int bgIdx, int colorIdx, int fontIdx) {
        if (target == null) return;
        float sizeSp;
        switch (sizeIdx) {
            case 1:
                sizeSp = 16f;
                break;
            case 2:
                sizeSp = 20f;
                break;
            case 3:
                sizeSp = 26f;
                break;
            default:
                sizeSp = 18f;
                break;
        }
        target.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);

        int bg;
        switch (bgIdx) {
            case 2:
                bg = Color.argb(128, 0, 0, 0);
                break;
            case 3:
                bg = Color.argb(255, 0, 0, 0);
                break;
            default:
                bg = 0x00000000;
                break;
        }
        target.setBackgroundColor(bg);

        target.setTextColor(getSubtitleColor(colorIdx));
        target.setTypeface(getSubtitleTypeface(fontIdx));
    }

    /**
     * Only .mp4, .mkv or .avi endings are rewritten to .m3u8, cutting at the last dot. Any query
     * string after the extension makes the check fail and returns null.
     */
    public static String toHlsUrl(String mp4) {
        if (mp4 == null) return null;
        try {
            if (!mp4.endsWith(".mp4") && !mp4.endsWith(".mkv") && !mp4.endsWith(".avi")) return null;
            int i = mp4.lastIndexOf('.');
            if (i <= 0) return null;
            return mp4.substring(0, i) + ".m3u8";
        } catch (Exception ignored) {
            return null;
        }
    }

    public static AudioAttributes createAudioAttributes() {
        return new AudioAttributes.Builder()
                .setContentType(C.AUDIO_CONTENT_TYPE_MOVIE)
                .setUsage(C.USAGE_MEDIA)
                .build();
    }

    /**
     * Capabilities advertise only 16-bit PCM, with the channel count never below 2, even when none
     * are given.
     */
    public static AudioCapabilities withStereoFallback(AudioCapabilities capabilities) {
        int maxChannels = 2;
        if (capabilities != null) {
            maxChannels = Math.max(2, capabilities.getMaxChannelCount());
        }
        return new AudioCapabilities(new int[]{AudioFormat.ENCODING_PCM_16BIT}, maxChannels);
    }

    /**
     * Snaps near-standard rates to their nominal value. The NTSC rates are tested before the
     * integer rates, so an input such as 23.9 to 24.0 snaps to 23.976 first; 24.2 reaches the 24
     * check. Values near no standard rate are returned unchanged.
     */
    public static float snapFrameRate(float fps) {
        if (!isValidFrameRate(fps)) return 0f;
        if (isApproximatelyEqual(fps, 23.976f, 0.40f) || isApproximatelyEqual(fps, 23.976025f, 0.40f)) return 23.976f;
        if (isApproximatelyEqual(fps, 24.0f, 0.30f)) return 24.0f;
        if (isApproximatelyEqual(fps, 25.0f, 0.30f)) return 25.0f;
        if (isApproximatelyEqual(fps, 29.97f, 0.40f) || isApproximatelyEqual(fps, 29.970030f, 0.40f)) return 29.97f;
        if (isApproximatelyEqual(fps, 30.0f, 0.30f)) return 30.0f;
        if (isApproximatelyEqual(fps, 50.0f, 0.40f)) return 50.0f;
        if (isApproximatelyEqual(fps, 59.94f, 0.40f) || isApproximatelyEqual(fps, 59.940060f, 0.40f)) return 59.94f;
        if (isApproximatelyEqual(fps, 60.0f, 0.40f)) return 60.0f;
        if (isApproximatelyEqual(fps, 120.0f, 0.60f)) return 120.0f;
        return fps;
    }

    /**
     * Caps a seek target at 99% of the duration so a seek never lands on the very end; with an
     * unknown or zero duration only negatives are clamped to 0.
     */
    public static long clampPosition(long targetMs, long durationMs) {
        if (targetMs > 0L && durationMs > 0L) {
            // Floating-point product, so for very long durations the cap can be a few ms off.
            // Example: 7,200,000 ms gives about 7,128,000 ms, i.e. 1% short of the end.
            long safe = (long) Math.floor(durationMs * 0.99f);
            return Math.min(targetMs, safe >= 0L ? safe : 0L);
        }
        return Math.max(0L, targetMs);
    }

    /**
     * Clamps to ±10 s, then rounds to 50 ms steps. Example: 74 ms becomes 1.48 steps, which rounds
     * to 50; −76 becomes −1.52 steps, which rounds to −100.
     */
    public static long roundDelayMs(long ms) {
        final long LIMIT = 10_000L;
        final long STEP = 50L;
        if (ms > LIMIT) return LIMIT;
        if (ms < -LIMIT) return -LIMIT;
        return Math.round((double) ms / STEP) * STEP;
    }

    /**
     * Clamps to ±30 s, then rounds to 500 ms steps. Example: 1,249 becomes 1,000 and 1,250 becomes
     * 1,500.
     */
    public static long roundOffsetMs(long ms) {
        if (ms > 30_000L) return 30_000L;
        if (ms < -30_000L) return -30_000L;
        return Math.round(ms / 500.0) * 500L;
    }

    /**
     * Picks the nearest of four reference pixel counts, so non-standard sizes still get a label.
     * Example: 1920x800 gives 1,536,000 px, closer to FHD (537,600 away) than HD (614,400 away).
     * Ties keep the larger class because comparisons are strict.
     */
    public static String getResolutionLabel(VideoSize vs) {
        if (vs == null || vs.width <= 0 || vs.height <= 0) return "";
        long px = (long) vs.width * vs.height;

        long pixels4K = 3840L * 2160L; // 8 294 400
        long pixelsFHD = 1920L * 1080L; // 2 073 600
        long pixelsHD = 1280L * 720L;  //   921 600
        long pixelsSD = 854L * 480L;   //   409 920

        long dist4K = Math.abs(px - pixels4K);
        long distFHD = Math.abs(px - pixelsFHD);
        long distHD = Math.abs(px - pixelsHD);
        long distSD = Math.abs(px - pixelsSD);

        String result;
        long minDist;

        minDist = Long.MAX_VALUE;
        result = "";

        // Test 4K
        if (dist4K < minDist) {
            minDist = dist4K;
            result = "4K";
        }

        // Test FHD
        if (distFHD < minDist) {
            minDist = distFHD;
            result = "FHD";
        }

        // Test HD
        if (distHD < minDist) {
            minDist = distHD;
            result = "HD";
        }

        // Test SD
        if (distSD < minDist) {
            result = "SD";
        }

        return result;
    }

    /**
     * Case-insensitive substring test, so stems such as "forç" also match inflected words.
     */
    public static boolean containsForcedKeyword(String text) {
        if (TextUtils.isEmpty(text)) return false;
        String lower = text.toLowerCase(Locale.ROOT);
        for (String keyword : FORCED_SUBTITLE_KEYWORDS) {
            if (lower.contains(keyword)) return true;
        }
        return false;
    }

    private static final String TAG = "VideoPlayerActivity";
    private static final String AUDIO_TRACK_LANG_PREFIX = "audio_track_lang_";
    private static final String AUDIO_TRACK_CHANNELS_PREFIX = "audio_track_channels_";
    private static final String AUDIO_TRACK_MIME_PREFIX = "audio_track_mime_";
    private static final String AUDIO_DEFAULT_LANGUAGE_PREF = "pref_audio_default_language";
    private static final String SUBTITLE_TRACK_LANG_PREFIX = "subtitle_track_lang_";
    private static final String SUBTITLE_TRACK_LABEL_PREFIX = "subtitle_track_label_";
    private static final String SUBTITLE_TRACK_MIME_PREFIX = "subtitle_track_mime_";
    private static final String SUBTITLE_TRACK_ID_PREFIX = "subtitle_track_id_";
    private static final String SUBTITLE_TRACK_ROLE_FLAGS_PREFIX = "subtitle_track_role_flags_";
    private static final String SUBTITLE_TRACK_SELECTION_FLAGS_PREFIX = "subtitle_track_selection_flags_";
    private static final String SUBTITLE_TRACK_DISABLED_PREFIX = "subtitle_track_disabled_";

    public static final String[] DEFAULT_NOT_SUB_KEYWORDS = {"forced", "forcé", "forç", "forz", "oblig", "obblig"};
    public AppDialog alertDialog;

    public int currentIndex;

    // Infos audio
    public TextView audioCodecView;
    public TextView playerInfoView;
    public boolean resumePending = false;
    public SmoothSeekController playbackState;
    public boolean autoPlay;
    public float fontSizeFactor;                        // général
    public ExecutorService backgroundExecutor2;

    /**
     * Convertit un code de langue ISO 639-2 (3 lettres) en code ISO 639-1 (2 lettres), avec cache.
     */
    public static String toIso2Language(String code) {
        // Only three-letter codes are looked up; null, empty, two-letter or longer codes are
        // returned unchanged and never cached.
        if (!TextUtils.isEmpty(code) && code.length() == 3) {
            String key = code.toLowerCase(Locale.ROOT);
            HashMap<String, String> cache = languageCodeCache;
            // The cache is read and written under its own lock, but the locale scan runs outside
            // it, so two threads can resolve the same key at once; both store the same result, so
            // the race only costs time.
            synchronized (cache) {
                if (cache.containsKey(key)) {
                    return cache.get(key);
                }
            }
            Locale[] availableLocales = Locale.getAvailableLocales();
            int length = availableLocales.length;
            int index = 0;
            String resolved;
            while (true) {
                if (index >= length) {
                    // When no locale matches, the lowercased three-letter key is cached and
                    // returned, so unknown codes are not rescanned on later calls.
                    resolved = key;
                    break;
                }
                Locale locale = availableLocales[index];
                try {
                    String iso3Language = locale.getISO3Language();
                    if (!TextUtils.isEmpty(iso3Language) && iso3Language.equalsIgnoreCase(code)) {
                        String language = locale.getLanguage();
                        if (!TextUtils.isEmpty(language)) {
                            resolved = language.toLowerCase(Locale.ROOT);
                            break;
                        }
                    }
                } catch (MissingResourceException e) {}
                index++;
            }
            synchronized (languageCodeCache) {
                languageCodeCache.put(key, resolved);
            }
            return resolved;
        }
        return code;
    }

    public static boolean isBetterQuality(Format f, Format best) {
        if (f == null) return false;
        // Packs resolution into one int so height dominates and width breaks ties: 1080x1920 gives
        // 1080*10000+1920 = 10801920, which beats any 720-line format. A width of 10000 or more
        // would spill into the height part. best must be non-null; only f is null-checked.
        int fPix = f.height * 10000 + f.width;
        int bPix = best.height * 10000 + best.width;
        // Bitrate is compared only when height and width are both identical.
        if (fPix != bPix) return fPix > bPix;
        return f.bitrate > best.bitrate;
    }

    public static int getSubtitleColor(int index) {
        switch (index) {
            case 1: return Color.WHITE;
            case 2: return Color.parseColor("#FFF59D");
            case 3: return Color.parseColor("#FFCC80");
            case 4: return Color.parseColor("#C5E1A5");
            case 5: return Color.parseColor("#80DEEA");
            default: return CaptionStyleCompat.DEFAULT.foregroundColor;
        }
    }

    public static void showAudioTrackDialog(VideoPlayerActivity activity) {
        activity.dismissDialog();
        if (activity.player != null) {
            ArrayList<String> labels = new ArrayList<>();
            ArrayList<GroupTrackRef> trackRefs = new ArrayList<>();
            Tracks currentTracks = activity.player.getCurrentTracks();
            HashMap<String, Boolean> seenTracks = new HashMap<>();
            for (int groupIndex = 0; groupIndex < currentTracks.getGroups().size(); groupIndex++) {
                Tracks.Group group = currentTracks.getGroups().get(groupIndex);
                // Type 1 : pistes audio
                if (group.getType() == 1) {
                    for (int trackIndex = 0; trackIndex < group.length; trackIndex++) {
                        Format trackFormat = group.getTrackFormat(trackIndex);
                        boolean trackSupported = group.isTrackSupported(trackIndex);
                        boolean trackSelected = group.isTrackSelected(trackIndex);
                        StringBuilder builder = new StringBuilder();
                        String language = trackFormat.language;
                        if (language != null) {
                            // Uses the default-locale toUpperCase, unlike the Locale.ROOT
                            // lowercasing in toIso2Language.
                            builder.append(language.toUpperCase());
                        } else {
                            builder.append(activity.getString(R.string.dialog_langue_inconnue));
                        }
                        int channelCount = trackFormat.channelCount;
                        if (channelCount > 0) {
                            String channels;
                            if (channelCount == 1) {
                                channels = activity.getString(R.string.text_mono);
                            } else if (channelCount == 2) {
                                channels = activity.getString(R.string.text_stereo);
                            } else if (channelCount == 6) {
                                channels = activity.getString(R.string.text_surround_5_1);
                            } else if (channelCount == 8) {
                                channels = activity.getString(R.string.text_surround_7_1);
                            } else {
                                channels = String.format(activity.getString(R.string.text_canaux_format),
                                        Integer.valueOf(channelCount));
                            }
                            builder.append(" [").append(channels).append("]");
                        }
                        String label = trackFormat.label;
                        if (label != null && !label.isEmpty()) {
                            builder.append(" (");
                            builder.append(trackFormat.label);
                            builder.append(")");
                        }
                        String sampleMimeType = trackFormat.sampleMimeType;
                        if (sampleMimeType != null) {
                            String codecName = activity.audioFormatLabel(sampleMimeType);
                            if (!codecName.isEmpty()) {
                                builder.append(activity.getString(R.string.text_));
                                builder.append(codecName);
                            }
                        }
                        if (trackFormat.sampleRate > 0) {
                            builder.append(" ");
                            // Integer division truncates: 44100 Hz shows as 44 kHz and 48000 Hz as
                            // 48 kHz.
                            builder.append(trackFormat.sampleRate / 1000);
                            builder.append(activity.getString(R.string.text_khz));
                        }
                        if (trackSelected) {
                            builder.append(" \u2713");
                        }
                        if (!trackSupported) {
                            builder.append(activity.getString(R.string.text_non_support));
                        }
                        // Dédoublonnage des pistes identiques (langue, canaux, codec, fréquence)
                        String trackKey = trackFormat.language + "_" + trackFormat.channelCount + "_"
                                + trackFormat.sampleMimeType + "_" + trackFormat.sampleRate;
                        // A selected track is always re-added even if its key was already seen, so
                        // the current choice stays in the list and its check mark stays visible.
                        // Unsupported tracks are listed only when they are selected.
                        if (!seenTracks.containsKey(trackKey) || trackSelected) {
                            seenTracks.put(trackKey, trackSupported);
                            if (trackSupported || trackSelected) {
                                labels.add(builder.toString());
                                trackRefs.add(new GroupTrackRef(trackFormat, group));
                            }
                        }
                    }
                }
            }
            // labels and trackRefs are appended together, so index i in one matches index i in the
            // other; the click listener depends on that pairing.
            if (labels.isEmpty()) {
                Toast.makeText(activity, activity.getString(R.string.toast_no_alternative_audio), Toast.LENGTH_SHORT).show();
            } else {
                AlertBuilder alertBuilder = new AlertBuilder(activity, R.style.TransparentDialogTheme);
                alertBuilder.setTitle(activity.getString(R.string.dialog_pistes_audio))
                        .setItems(labels.toArray(new String[0]),
                                new DispatchingClickListener(activity, trackRefs, labels, 7));
                Dialog dialog = alertBuilder.create();
                dialog.getWindow().setBackgroundDrawableResource(R.drawable.rounded_dialog_background);
                dialog.setOnDismissListener(new VideoPlayerDismissListener(activity, 0));
                // The dialog is built but not shown when the activity is finishing or already
                // destroyed, which avoids showing a window on a dead activity.
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    dialog.show();
                }
            }
        }
    }

    public static String getHdrLabel(Format format) {
        if (format == null) {
            return "";
        }
        if ("video/dolby-vision".equalsIgnoreCase(format.sampleMimeType)) {
            return "Dolby Vision";
        }
        ColorInfo colorInfo = format.colorInfo;
        if (colorInfo != null) {
            int colorTransfer = colorInfo.colorTransfer;
            // Color transfer 6 is ST 2084 (PQ) and 7 is HLG in Media3's C.COLOR_TRANSFER
            // constants. A Dolby Vision MIME type is checked first and wins over both.
            if (colorTransfer == 6) {
                return "HDR10/HDR10+";
            }
            if (colorTransfer == 7) {
                return "HLG";
            }
        }
        return "SDR";
    }

    public static boolean isApproximatelyEqual(float a, float b, float tolerance) {
        return Math.abs(a - b) <= tolerance;
    }

    public static Typeface getSubtitleTypeface(int index) {
        switch (index) {
            case 1:
                return Typeface.SANS_SERIF;
            case 2:
                return Typeface.SERIF;
            case 3:
                return Typeface.MONOSPACE;
            case 4:
                return Typeface.create("sans-serif-medium", 0);
            case 5:
                return Typeface.create("sans-serif-condensed", 0);
            case 6:
                return Typeface.create("sans-serif-light", 0);
            default:
                return Typeface.DEFAULT;
        }
    }

    public final float getFrameRate(Format format) {
        float frameRate;
        // -1 is Format.NO_VALUE; it is mapped to 0 so the validity checks below treat it as
        // missing.
        if (format == null || (frameRate = format.frameRate) == -1.0F) {
            frameRate = 0.0F;
        }
        // Repli : estimation depuis les données d'initialisation du codec
        if (!isValidFrameRate(frameRate) && format != null) {
            List<byte[]> initializationData = format.initializationData;
            frameRate = DialogHelper.parseSpsFrameRate(format.sampleMimeType, initializationData);
        }
        if (!isValidFrameRate(frameRate)) {
            frameRate = getStoredFrameRate();
        }
        // Returns 0 rather than an invalid rate when the format value, the codec-data estimate and
        // the fallback all fail.
        return isValidFrameRate(frameRate) ? frameRate : 0.0F;
    }

    public final void resumeIfPending() {
        if (!resumePending) {
            return;
        }
        // A pending resume that is no longer valid is cleared, not applied, so stale positions are
        // never restored.
        if (!isResumeStateValid()) {
            clearResumeState("resume-expired");
            return;
        }
        restoreResumeState(0L);
    }

    public final boolean isWatchedProgress(long position, long duration) {
        // Needs duration > 0, which rules out division by zero and unknown durations. Example: a
        // threshold of 90 with position 54 min of 60 min gives 0.9 >= 0.9, so the content counts
        // as watched.
        return duration > 0L && (float) position / duration >= AppUtils.getWatchedThresholdPercent(this) / 100.0F;
    }

    public final void dismissAlertDialog() {
        AppDialog dialog = alertDialog;
        if (dialog == null) {
            return;
        }
        try {
            dialog.dismiss();
        } catch (Exception e) {}
    }

    // Persistance de la préférence de pistes audio
    public final void saveAudioTrackPreference(Format format, String m) {
        // Nothing is saved unless both the content key and the format are present.
        if (m != null && !m.isEmpty() && format != null) {
            SharedPreferences.Editor editor = getSharedPreferences("PlayerPreferences", MODE_PRIVATE).edit();
            String key = getContentKey(m);
            editor.putString(AUDIO_TRACK_LANG_PREFIX + key, format.language);
            editor.putInt(AUDIO_TRACK_CHANNELS_PREFIX + key, format.channelCount);
            if (format.sampleMimeType != null) {
                editor.putString(AUDIO_TRACK_MIME_PREFIX + key, format.sampleMimeType);
            }
            editor.apply();
            // The normalized language is written as a global default in its own second apply,
            // separate from the per-content keys.
            String defaultLanguage = normalizeLanguage(format.language);
            if (!TextUtils.isEmpty(defaultLanguage)) {
                getSharedPreferences("PlayerPreferences", MODE_PRIVATE).edit()
                        .putString(AUDIO_DEFAULT_LANGUAGE_PREF, defaultLanguage).apply();
            }
        }
    }

    public final void disableOpenSubtitles() {
        try {
            if (AppUtils.isFeatureEnabled(this)) {
                // L'utilisateur reste autorisé : ne rien modifier.
                return;
            }

            SharedPreferences prefs = getSharedPreferences("open_subtitles", MODE_PRIVATE);
            // Writes only when the flag is currently true, so repeated calls do not trigger
            // needless preference writes.
            if (prefs.getBoolean("open_subtitles_enabled", false)) {
                prefs.edit().putBoolean("open_subtitles_enabled", false).apply();
                Log.d(TAG, "OpenSubtitles désactivé automatiquement (utilisateur non-premium)");
            }
        } catch (Exception e) {}
    }

    /**
     * Stoppe la lecture, sauvegarde la progression et termine l'activité.
     */
    public final void savePlaybackProgressAndFinish() {
        // Marquer que l'activité se ferme
        finishing = true;

        // Sauvegarder l'état de resume (position lecture)
        saveResumeState();

        // Position trop basse : pas de sauvegarde, fermer immédiatement
        Player p = player;
        if (p != null) {
            long positionRapide = p.getCurrentPosition();
            // Playback under 5 seconds returns RESULT_CANCELED and records no progress; this
            // matches the 5-second cutoff in savePlaybackProgressWithBroadcast.
            if (positionRapide < 5000L) {
                Log.d(TAG, "savePlaybackProgressAndFinish - Ignoré (<5s): " + positionRapide + "ms");
                setResult(RESULT_CANCELED);
                cancelPendingAndRelease();
                finish();
                return;
            }
        }

        savePlaybackProgressWithBroadcast();

        Intent resultData = new Intent();

        // Episodes are identified by episodeId, films by currentIndex, which must be positive;
        // anything else falls through to RESULT_CANCELED.
        if (isSeries && episodeId != null && player != null) {
            long position = player.getCurrentPosition();
            long duration = player.getDuration();
            // The clamped position is what gets reported, while the watched test uses the raw
            // position.
            long safePosition = clampPosition(position, duration);

            // Vu si la progression atteint le seuil configuré
            boolean isWatched = isWatchedProgress(position, duration);

            resultData.putExtra("episodeId", episodeId);
            resultData.putExtra("userId", userId);
            resultData.putExtra("playlistId", playlistId);
            resultData.putExtra("progress", safePosition);
            resultData.putExtra("duration", duration);
            resultData.putExtra("isWatched", isWatched);

            if (episode != null) {
                int seasonNum = episode.seasonNumber;
                int episodeNum = episode.episodeNumber;
                resultData.putExtra("lastWatchedSeason", seasonNum);
                resultData.putExtra("lastWatchedEpisodeNum", episodeNum);

                Log.d(TAG, "Sauvegarde et envoi des infos d'épisode - ID: " + episodeId +
                        ", Saison: " + seasonNum + ", Episode: " + episodeNum +
                        ", Position: " + safePosition + "/" + duration + ", Vu: " + isWatched);
            }
            setResult(RESULT_OK, resultData);
        } else if (!isSeries && currentIndex > 0 && player != null) {
            long position = player.getCurrentPosition();
            long duration = player.getDuration();
            long safePos = clampPosition(position, duration);
            boolean isWatched = isThresholdReached(position, duration);

            // Mise à jour asynchrone du modèle de film
            if (film != null) {
                // A film model update is queued only when film is set; the result extras below are
                // sent either way.
                backgroundExecutor.execute(new SaveProgressTask(this, safePos, duration, isWatched, position));
            }

            resultData.putExtra("filmId", currentIndex);
            resultData.putExtra("userId", userId);
            resultData.putExtra("playlistId", playlistId);
            resultData.putExtra("progress", safePos);
            resultData.putExtra("duration", duration);
            resultData.putExtra("isWatched", isWatched);
            setResult(RESULT_OK, resultData);
            Log.d(TAG, "Sauvegarde progression: FilmID=" + currentIndex + ", Progress=" + safePos + "/" + duration);
        } else {
            setResult(RESULT_CANCELED);
        }

        // Release happens after every read of player position and duration above, since those
        // values are taken from the live player.
        cancelPendingAndRelease();

        finish();
    }

    public final void createMediaSession() {
        if (player == null) return;
        // Any earlier session is released first, so at most one session wraps the player.
        releaseMediaSession();
        ExoPlayer p = player;
        try {
            mediaSession = new MediaSession.Builder(this, p).build();
        } catch (Exception e) {
            Log.w(TAG, "Unable to create VOD MediaSession", e);
        }
    }

    public final boolean isOpenSubtitlesConnected() {
        try {
            return getSharedPreferences("IPTVPrefs", MODE_PRIVATE).getBoolean("open_subtitles_connected", false);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Sauvegarde la progression de lecture en arrière-plan.
     */
    public final void savePlaybackProgressWithBroadcast() {
        if (player == null) return;

        long position = 0;
        long duration = 0;

        try {
            position = player.getCurrentPosition();
            duration = player.getDuration();

            // Ne pas sauvegarder si position trop proche du début (<5s)
            if (position < 5000L) {
                Log.d(TAG, "savePlaybackProgressWithBroadcast - Ignoré (<5s): " + position + "ms");
                return;
            }

            long finalPosition = clampPosition(position, duration);
            boolean isWatched = isSeries ?
                (isWatchedProgress(position, duration)) :
                (isThresholdReached(position, duration));

            Log.d(TAG, String.format("savePlaybackProgressWithBroadcast - Tentative sauvegarde: isSeries=%b, EpID=%s, FilmID=%d, UserID=%d, PlaylistID=%d",
                    isSeries, episodeId, currentIndex, userId, playlistId));
            Log.d(TAG, String.format("savePlaybackProgressWithBroadcast - Valeurs: Pos=%d (cap=%d), Dur=%d, Watched=%b",
                    position, finalPosition, duration, isWatched));

            // -1 for the user or playlist id means no save; this check comes after the log lines,
            // so skipped saves still appear in the log.
            if (userId == -1L || playlistId == -1L) {
                return;
            }
            Executor executor = backgroundExecutor;
            if (isSeries && episodeId != null) {
                String seriesId = (episode != null) ? episode.getSerie_id() : null;
                int season = (episode != null) ? episode.seasonNumber : -1;
                int episodeNum = (episode != null) ? episode.episodeNumber : -1;
                Log.d(TAG, "savePlaybackProgressWithBroadcast - Sauvegarde pour ÉPISODE: " + episodeId);

                // All saves go through the single-thread executor, so they run one at a time in
                // submission order.
                executor.execute(new SaveProgressTask2(this, episodeId, finalPosition, duration, isWatched, seriesId, season, episodeNum, 1));
            } else if (!isSeries && currentIndex > 0) {
                Log.d(TAG, "savePlaybackProgressWithBroadcast - Sauvegarde pour FILM: " + currentIndex);

                // Stamps the wall-clock time of the save only once playback has passed one minute.
                if (position >= 60000L) { // Plus d'1 min
                    bufferedPositionMs = System.currentTimeMillis();
                }
                executor.execute(new FilmProgressSaver(this, currentIndex, finalPosition, duration, isWatched, position));
            } else {
                Log.w(TAG, "savePlaybackProgressWithBroadcast: Conditions non remplies pour sauvegarde (isSeries=" + isSeries + ", EpID=" + episodeId + ", FilmID=" + currentIndex + ")");
            }
        } catch (Exception e) {
            Log.e(TAG, "savePlaybackProgressWithBroadcast: Erreur générale", e);
        }
    }

    // Ferme complètement l'application (appui long sur Back sans panneau visible)
    public final void closeAppOnLongPress() {
        // Guards against repeated long presses running the shutdown sequence more than once.
        if (backPressHandled) return;
        backPressHandled = true;

        closing = true;
        PlayerActionTask3 hideRunnable = pendingHideRunnable;
        if (hideRunnable != null) {
            // The pending hide callback is cancelled so it cannot touch views after shutdown
            // begins.
            mainHandler.removeCallbacks(hideRunnable);
        }

        Log.i(TAG, "[BackPress] Appui long détecté sans panneau visible, fermeture de l'application.");
        savePlaybackProgressAndFinish();

        try {
            // If closing the whole task fails, the fallback sends the task to the background and
            // finishes only this activity.
            finishAffinity();
            finishAndRemoveTask();
        } catch (IllegalStateException e) {
            Log.w(TAG, "finishAffinity/finishAndRemoveTask a échoué pendant la fermeture par appui long (handled)", e);
            moveTaskToBack(true);
            finish();
        } catch (Exception e) {
            Log.w(TAG, "finishAffinity/finishAndRemoveTask a échoué pendant la fermeture par appui long (generic)", e);
            moveTaskToBack(true);
            finish();
        }
    }

    public final boolean isOpenSubtitlesEnabled() {
        try {
            return getSharedPreferences("open_subtitles", MODE_PRIVATE).getBoolean("open_subtitles_enabled", false);
        } catch (Exception e) {
            return false;
        }
    }

    public final void saveSubtitleTrackPreference(Format selectedFormat, String m) {
        if (m == null || m.isEmpty()) {
            return;
        }
        SharedPreferences prefs = getSharedPreferences("PlayerPreferences", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // A null format records that subtitles were turned off on purpose and removes every stored
        // track detail, so a disabled flag is never paired with an old track.
        if (selectedFormat == null) {
            // Mémoriser une désactivation explicite des sous-titres
            editor.putBoolean(SUBTITLE_TRACK_DISABLED_PREFIX + m, true)
                    .remove(SUBTITLE_TRACK_LANG_PREFIX + m)
                    .remove(SUBTITLE_TRACK_LABEL_PREFIX + m)
                    .remove(SUBTITLE_TRACK_MIME_PREFIX + m)
                    .remove(SUBTITLE_TRACK_ID_PREFIX + m)
                    .remove(SUBTITLE_TRACK_ROLE_FLAGS_PREFIX + m)
                    .remove(SUBTITLE_TRACK_SELECTION_FLAGS_PREFIX + m);
        } else {
            editor.putBoolean(SUBTITLE_TRACK_DISABLED_PREFIX + m, false)
                    .putString(SUBTITLE_TRACK_LANG_PREFIX + m, selectedFormat.language)
                    .putString(SUBTITLE_TRACK_LABEL_PREFIX + m, selectedFormat.label)
                    .putString(SUBTITLE_TRACK_MIME_PREFIX + m, selectedFormat.sampleMimeType);
            // An empty id is removed rather than stored, so a stale id from an earlier track
            // cannot remain.
            if (!TextUtils.isEmpty(selectedFormat.id)) {
                editor.putString(SUBTITLE_TRACK_ID_PREFIX + m, selectedFormat.id);
            } else {
                editor.remove(SUBTITLE_TRACK_ID_PREFIX + m);
            }
            editor.putInt(SUBTITLE_TRACK_ROLE_FLAGS_PREFIX + m, selectedFormat.roleFlags)
                    .putInt(SUBTITLE_TRACK_SELECTION_FLAGS_PREFIX + m, selectedFormat.selectionFlags);
        }
        editor.apply();
    }

    /**
     * Vérifie le support réel de l'encodage en utilisant les capacités mises en cache.
     */
    public final boolean isFormatEncodingSupported(Format format) {
        if (format == null) return false;
        int encoding = getAudioFormatType(format.sampleMimeType);
        // MIME types with no known encoding are reported as unsupported without querying
        // capabilities.
        if (encoding == Format.NO_VALUE) return false;
        if (audioCapabilities == null) {
            // Capabilities are loaded on first use; if loading leaves them null, the format is
            // reported as unsupported.
            checkAudioCapabilities();
        }
        AudioCapabilities capabilities = audioCapabilities;
        if (capabilities == null) return false;
        try {
            return capabilities.supportsEncoding(encoding);
        } catch (Exception e) {
            return false;
        }
    }
    public ArrayList subtitleColors;

    public String artist;
	// Données d'info récupérées depuis le JSON de l'API
	public JSONObject streamInfo;
    public boolean audioOutputChanged;
    public int serieId;
    public ExecutorService backgroundExecutor3;

    public final Handler mainHandler2 = new Handler(Looper.getMainLooper());

    public int errorCount;
    public boolean hlsCheckStarted;
    public boolean frameRateLocked;
    public final float[] frameRates;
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
        if (!isWithinDeadline()) {
            clearAfrRecovery("timeout");
            return;
        }
        // The counter increments before the limit check, so at most 24 retries run per AFR
        // session; the 25th call ends it with "retry-limit".
        int attempt = ++afrRetries;
        if (attempt > 24) {
            clearAfrRecovery("retry-limit");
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
                        ImmutableList.of(best.groupIndex)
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

        return new TrackSelectionOverride(best.group.getMediaTrackGroup(), ImmutableList.of(best.groupIndex));
    }

    public final boolean isDialogShowing() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * A failure while saving the preference is ignored, so the toggle never interrupts playback.
     */
    public final void saveOpenSubtitlesEnabled(boolean enabled) {
        try {
            SharedPreferences prefs = getSharedPreferences("open_subtitles", MODE_PRIVATE);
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

        String originalUrl = getVideoUrl();
        // Empty URLs and URLs already recognised as HLS need no probe.
        if (TextUtils.isEmpty(originalUrl) || HlsUrlDetector.isHlsUrl(originalUrl)) return;

        hlsCheckStarted = true;

        String urlSnapshot = getVideoUrl();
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
            if (lang != null && languageCode.equalsIgnoreCase(lang.getCode())) {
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
            // The same series id under the name ClickDispatcher2 sets and resolveTmdbId reads (the subtitle search's series lookup).
            this.seriesId = serieId;
            this.episodeId = episodeId;
            this.episode = null;
            this.currentEpisode = null;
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
        Surface targetSurface = surfaceOf(playerView != null ? playerView.getVideoSurfaceView() : null);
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
                    isApproximatelyEqual(normalizedRate, lockedRate, 0.5f);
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
            frameRateHelper.setFrameRate(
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
        this.currentEpisode = null;
        this.episodeId = null;
        this.currentIndex = filmId;
        this.serieId = -1;
        this.seriesId = -1;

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
    public int streamId;
    public boolean forcedOnly;
    public boolean sdhOnly;
	public PlayerActionTask idleStopTask;
    public TextView statusTextView;
    public float baseClockTextSize = -1.0F;
    public boolean backgrounded = false;
    public boolean resumeRequested = false;
    public long pendingSeekMs = C.TIME_UNSET;

    // ================================
    // AFR recovery
    // ================================
    public boolean afrRecoveryActive = false;
    public boolean afrInterruptionObserved = false;
    public long afrRecoveryPositionMs = C.TIME_UNSET;
    public int afrRecoveryModeId = 0;
    public float afrRecoveryTargetFps = 0.0F;
    public long lastProgressSaveMs;
    public final float[] supportedFrameRates;
    public String lastSubtitleLanguage;
    public final HashMap trackLabelCache;
    public boolean idleTimeoutEnabled;
    public long delayedTaskScheduledAt;

    public final void showSubtitleSelectionDialog() {
        if (player == null) return;

        // Ferme une éventuelle ancienne boîte ouverte pour éviter les doublons
        AppCompatDialog previousDialog = dialog;
        if (previousDialog != null) {
            try {
                previousDialog.dismiss();
            } catch (Exception ignored) {
            }
            dialog = null;
        }

        ArrayList<RowItem> items = new ArrayList<>();
        ArrayList<RowItem> openSubtitles = new ArrayList<>();
        ArrayList<RowItem> internalSubtitles = new ArrayList<>();

        Tracks tracks = player.getCurrentTracks();

        // 1) Pistes internes
        items.add(RowItem.header(getString(R.string.dialog_subtitles_section_tracks)));

        // Vérifier s'il y a des pistes de sous-titres sélectionnées
        boolean anyChecked = false;
        // This scan decides whether any text track is selected at all. Its result drives the
        // checked state of both the "no subtitles" row and every track row.
        if (tracks != null) {
            search:
            for (Tracks.Group group : tracks.getGroups()) {
                if (group.getType() != C.TRACK_TYPE_TEXT) continue;
                for (int i = 0; i < group.length; i++) {
                    if (group.isTrackSelected(i)) {
                        anyChecked = true;
                        break search;
                    }
                }
            }
        }

        // Ajouter l'option "Aucun sous-titre" avec l'état correct
        items.add(RowItem.track(
                getString(R.string.no_subtitles),
                new TrackInfo(1, null, null),
                !anyChecked // Coché si aucune piste de sous-titres n'est sélectionnée
        ));

        // An OpenSubtitles load is started each time the dialog opens while the feature is
        // enabled. Rows already present in the player's tracks are listed immediately.
        final boolean autoSubsEnabled = isOpenSubtitlesEnabled();
        if (autoSubsEnabled) {
            loadOpenSubtitles();
        }

        for (int gi = 0; gi < tracks.getGroups().size(); gi++) {
            Tracks.Group group = tracks.getGroups().get(gi);
            if (group.getType() != C.TRACK_TYPE_TEXT) continue;

            for (int ti = 0; ti < group.length; ti++) {
                Format f = group.getTrackFormat(ti);
                boolean supported = group.isTrackSupported(ti);
                boolean selected = group.isTrackSelected(ti);
                // Unsupported tracks are dropped unless they are the current selection, so the
                // active track always stays visible in the list.
                if (!supported && !selected) continue;

                // Vérifier si c'est un format de sous-titres valide
                if (!isSupportedSubtitleFormat(f)) {
                    continue;
                }

                // Filtrer les pistes invalides UNIQUEMENT (ne pas filtrer par MIME type global)
                if (!isForcedSubtitleTrack(f)) {
                    String mime = f.sampleMimeType != null ? f.sampleMimeType.toLowerCase(Locale.ROOT) : "";

                    // Si format interne media3-cues ou cea sans contenu, ignorer
                    if ((mime.contains("media3-cues") || mime.contains("cea-608") || mime.contains("cea608") || mime.contains("cea-708") || mime.contains("cea708"))
                            && TextUtils.isEmpty(f.label)
                            && (TextUtils.isEmpty(f.language) || "und".equalsIgnoreCase(f.language))) {
                        continue; // Piste invalide
                    }
                }

                // Construire le label
                StringBuilder label = new StringBuilder();

                // Toujours afficher la langue
                if (f.language != null) {
                    label.append(f.language.toUpperCase(Locale.ROOT));
                } else {
                    label.append(getString(R.string.dialog_langue_inconnue));
                }

                // Ajouter le label s'il est renseigné
                if (f.label != null && !f.label.isEmpty()) {
                    label.append(" (").append(f.label).append(")");
                }

                if (f.sampleMimeType != null) {
                    // This lowercases with the default locale, unlike the Locale.ROOT used above.
                    String formatName = f.sampleMimeType.toLowerCase();
                    String mimeLabel = "";

                    // The order of these checks matters because each one is a substring test.
                    // "ass" is tested before "ssa", and the generic "text" test comes last. For
                    // example, "text/vtt" does not contain "webvtt", so it falls through to TXT.
                    if (formatName.contains("subrip") || formatName.contains("srt")) {
                        mimeLabel = "SRT";
                    } else if (formatName.contains("webvtt")) {
                        mimeLabel = "WebVTT";
                    } else if (formatName.contains("ttml")) {
                        mimeLabel = "TTML";
                    } else if (formatName.contains("ass")) {
                        mimeLabel = "ASS";
                    } else if (formatName.contains("ssa")) {
                        mimeLabel = "SSA";
                    } else if (formatName.contains("dvb")) {
                        mimeLabel = "DVB";
                    } else if (formatName.contains("pgs")) {
                        mimeLabel = "PGS";
                    } else if (formatName.contains("vobsub")) {
                        mimeLabel = "VobSub";
                    } else if (formatName.contains("cea-608") || formatName.contains("cea608")) {
                        mimeLabel = "CEA-608";
                    } else if (formatName.contains("cea-708") || formatName.contains("cea708")) {
                        mimeLabel = "CEA-708";
                    } else if (formatName.contains("tx3g")) {
                        mimeLabel = "TX3G";
                    } else if (formatName.contains("media3-cues")) {
                        mimeLabel = "CUES";
                    } else if (formatName.contains("text")) {
                        mimeLabel = "TXT";
                    }

                    if (!mimeLabel.isEmpty()) {
                        label.append(" [").append(mimeLabel).append("]");
                    }
                }

                boolean isForced = isForcedSubtitleTrack(f);

                if (isForced) {
                    label.append(" \u2022 FORCED");
                }

                if (isHearingImpairedLabel(f.label)) {
                    label.append(" \u2022 SDH");
                }

                // Afficher DEFAULT seulement si ce n'est pas une piste FORCED
                if (!isForced && (f.selectionFlags & C.SELECTION_FLAG_DEFAULT) != 0) {
                    label.append(" \u2022 DEFAULT");
                }

                TrackInfo ti2 = new TrackInfo(2, f, group);
                // A track row is checked only when the player has it selected. The "no subtitles"
                // row is checked in the opposite case, so at most one of the two states shows as
                // checked.
                RowItem row = RowItem.track(label.toString(), ti2, selected && anyChecked);
                // Rows whose label mentions opensubtitles are collected separately so they can be
                // listed before the embedded tracks.
                if (!TextUtils.isEmpty(f.label) && f.label.toLowerCase(Locale.ROOT).contains("opensubtitles")) {
                    openSubtitles.add(row);
                } else {
                    internalSubtitles.add(row);
                }
            }
        }

        // OpenSubtitles results come first, then the embedded tracks, then the OpenSubtitles
        // section with its status footer.
        items.addAll(openSubtitles);
        items.addAll(internalSubtitles);
        items.add(RowItem.header(getString(R.string.dialog_subtitles_section_open_subtitles)));
        items.add(RowItem.message(autoSubsEnabled
                ? getString(R.string.opensubtitles_dialog_status_enabled)
                : getString(R.string.opensubtitles_dialog_status_disabled)));

        String storedLanguage = null;
        try {
            storedLanguage = getSharedPreferences("open_subtitles", MODE_PRIVATE).getString("open_subtitles_pref_lang", null);
        } catch (Exception ignored) {
        }
        String normalized = normalizeLanguage(storedLanguage);
        // The language label falls back in order. It tries the stored preference normalized, then
        // the first requested subtitle language, and then "auto" when neither the stored nor the
        // normalized value exists.
        if (TextUtils.isEmpty(normalized)) {
            ArrayList<String> req = buildSubtitleLanguages();
            if (!req.isEmpty()) normalized = req.get(0);
        }
        String languageLabel;
        if (TextUtils.isEmpty(normalized) && TextUtils.isEmpty(storedLanguage)) {
            languageLabel = getString(R.string.opensubtitles_language_auto);
        } else {
            // The lookup tries the raw stored value first, then the normalized one. When neither
            // matches a known language, the raw text is shown in upper case.
            OpenSubtitlesLanguage lang = findAvailableSubtitle(storedLanguage);
            if (lang == null) lang = findAvailableSubtitle(normalized);
            if (lang != null) {
                languageLabel = lang.getName() + " (" + lang.getCode() + ")";
            } else if (!TextUtils.isEmpty(storedLanguage)) {
                languageLabel = storedLanguage.toUpperCase(Locale.ROOT);
            } else if (!TextUtils.isEmpty(normalized)) {
                languageLabel = normalized.toUpperCase(Locale.ROOT);
            } else {
                languageLabel = getString(R.string.opensubtitles_language_auto);
            }
        }
        if (autoSubsEnabled) {
            items.add(RowItem.track(getString(R.string.opensubtitles_language_option_label_format, languageLabel), new TrackInfo(6, null, null), false));
        }
        // The "nothing found" footer appears only when OpenSubtitles is enabled and no
        // OpenSubtitles row was collected.
        if (autoSubsEnabled && openSubtitles.isEmpty()) {
            items.add(RowItem.message(getString(R.string.opensubtitles_no_subtitles_found_for_language, languageLabel)));
        }
        items.add(RowItem.track(getString(R.string.player_open_subtitles_settings), new TrackInfo(5, null, null), false));

        // 2) Actions
        items.add(RowItem.header(getString(R.string.dialog_subtitles_section_actions)));
        long currentSubtitleOffsetMs = getSubtitleOffsetMs(getSubtitleOffsetKey());
        items.add(RowItem.track(
                getString(R.string.subtitle_offset_option_label_format, formatSubtitleOffset(currentSubtitleOffsetMs)),
                new TrackInfo(7, null, null),
                false
        ));
        items.add(RowItem.track(
                getString(R.string.subtitle_appearance_option_label),
                new TrackInfo(3, null, null),
                false
        ));

        ChannelOptionsAdapter adapter = new ChannelOptionsAdapter(this, items, new FrameRateListener(this));

        AlertDialog.Builder b = new AlertDialog.Builder(this, R.style.SubtitlesDialogTheme);
        b.setTitle(getString(R.string.dialog_subtitles_selection))
                .setAdapter(adapter, new TrackSelectionListener(this, items, 1));

        AlertDialog subtitleDialog = b.create();

        // Personnaliser le fond de la dialog via le drawable dédié
        subtitleDialog.getWindow().setBackgroundDrawableResource(R.drawable.rounded_dialog_background);
        subtitleDialog.setOnShowListener(new DialogShowListener3(subtitleDialog, 1));
        subtitleDialog.setOnDismissListener(new VideoPlayerDismissListener(this, 10));
        // The dialog is stored before the finishing check and cleared again if the activity is
        // going away, so show() is never called on a dead window.
        dialog = subtitleDialog;
        if (isFinishing() || isDestroyed()) {
            dialog = null;
            return;
        }
        subtitleDialog.show();

        // 64% de la largeur de l'écran
        Window win = subtitleDialog.getWindow();
        if (win != null) {
            int screenWidth = getResources().getDisplayMetrics().widthPixels;
            // The dialog is sized to 64% of the screen width only after show(), because the window
            // is laid out by then. For example, a 1920 px wide screen gives a 1228 px wide dialog.
            win.setLayout((int) (screenWidth * 0.64f), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    // =================================================================================
    // Player helpers
    // =================================================================================

    // Restaure la position et l'état de lecture mémorisés
    public final void applyPendingResume() {
        Player player = this.player;
        if (player == null) {
            return;
        }
        long pendingSeekMs = this.pendingSeekMs;
        // The player seeks only for a positive position. Zero and C.TIME_UNSET, which is negative,
        // leave the position unchanged, while play-when-ready is still restored.
        if (pendingSeekMs > 0L) {
            player.seekTo(pendingSeekMs);
        }
        this.player.setPlayWhenReady(resumeRequested);
        // Resetting these flags marks the pending start as consumed and clears the retry counter
        // for the next failure.
        startRequested = false;
        retryCount = 0;
    }

    public final String formatChannelCount(String channels) {
        try {
            // The channel count maps 1, 2, 6 and 8 to named layouts, and any other number shows as
            // "N channels". Non-numeric input, including null or an empty string, shows N/A.
            switch (Integer.parseInt(channels)) {
                case 1:
                    return getString(R.string.text_mono);
                case 2:
                    return getString(R.string.validation_stereo);
                case 6:
                    return getString(R.string.text_5_1);
                case 8:
                    return getString(R.string.text_7_1);
                default:
                    return channels + " " + getString(R.string.text_canaux);
            }
        } catch (NumberFormatException e) {
            return getString(R.string.text_na_uppercase);
        }
    }

    public final long getSubtitleOffsetMs(String id) {
        // An empty id means there is no stored offset, so zero is returned without reading
        // preferences.
        if (TextUtils.isEmpty(id)) {
            return 0L;
        }
        // Offsets are stored per id under "offset_" + id and are clamped on read, so an
        // out-of-range stored value never reaches the renderer.
        return clampSubtitleOffset(getSharedPreferences("SubtitleOffsetPrefs", MODE_PRIVATE).getLong("offset_" + id, 0L));
    }

    public final void cancelDelayedTask() {
        // The scheduled-at time is reset even when no task is pending. This lets callers treat
        // zero as "nothing scheduled".
        delayedTaskScheduledAt = 0L;
        PlayerTickTask task = delayedTask;
        if (task != null) {
            handler.removeCallbacks(task);
            delayedTask = null;
        }
    }

    public final void applyClockOverlaySettings() {
        if (clockView == null) {
            return;
        }
        AppPreferences prefs = AppPreferences.getInstance(this);
        int opacity = prefs.getClockOpacity();
        int position = prefs.getClockPosition();
        // Opacity is stored as a percentage and clamped into 0..1. For example, 75 gives alpha
        // 0.75, and 130 gives 1.0.
        float alpha = Math.max(0.0F, Math.min(1.0F, opacity / 100.0F));
        clockView.setAlpha(alpha);
        applyClockTextSize();
        ViewGroup.LayoutParams layoutParams = clockView.getLayoutParams();
        // Gravity can only be changed when the clock sits in a FrameLayout. Under any other
        // parent, only alpha and text size are applied.
        if (layoutParams instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layoutParams;
            // Position 0 is top-left, 2 is bottom-left and 3 is bottom-right. Every other value,
            // including 1, means top-right.
            if (position == 0) {
                params.gravity = Gravity.TOP | Gravity.START;
            } else if (position == 2) {
                params.gravity = Gravity.BOTTOM | Gravity.START;
            } else if (position == 3) {
                params.gravity = Gravity.BOTTOM | Gravity.END;
            } else {
                params.gravity = Gravity.TOP | Gravity.END;
            }
            clockView.setLayoutParams(params);
        }
        updateClockVisibility();
    }

    public final String formatClockOpacity(int percent) {
        // The percentage is clamped to 0..100 before formatting, so out-of-range settings display
        // as 0 or 100.
        return getString(R.string.player_clock_overlay_opacity_value, Integer.valueOf(Math.max(0, Math.min(100, percent))));
    }

    public final void onAfrRecoveryInterruption(String origin) {
        // Interruptions are recorded only while AFR recovery is active.
        if (!isAfrActive()) {
            return;
        }
        afrInterruptionObserved = true;
        afrInterrupted = true;
        Player player = this.player;
        if (player != null) {
            long currentPosition = player.getCurrentPosition();
            // An unset or negative position keeps the previously recorded recovery position
            // instead of overwriting it.
            if (currentPosition != C.TIME_UNSET && currentPosition >= 0L) {
                afrRecoveryPositionMs = currentPosition;
            }
        }
        Log.d("VideoPlayerActivity",
                String.format(Locale.US, "AFR recovery interruption observed origin=%s pos=%d modeId=%d target=%.2f", origin,
                        Long.valueOf(afrRecoveryPositionMs), Integer.valueOf(afrRecoveryModeId), Float.valueOf(afrRecoveryTargetFps)));
    }

    // Lit la cadence d'images mémorisée pour le flux courant ("num/den" ou valeur décimale)
    public final float getStoredFrameRate() {
        int id = streamId;
        if (id <= 0) {
            return 0.0F;
        }
        try {
            // The stored rate may be a fraction or a decimal. For example, "24000/1001" gives
            // about 23.976 and "25" gives 25.0.
            String rate = getStreamInfoPrefs(id).getString("r_frame_rate", "");
            float fps;
            if (!TextUtils.isEmpty(rate)) {
                try {
                    String trimmed = rate.trim();
                    if (trimmed.contains("/")) {
                        String[] parts = trimmed.split("/");
                        if (parts.length == 2) {
                            float numerator = Float.parseFloat(parts[0]);
                            float denominator = Float.parseFloat(parts[1]);
                            // A zero denominator falls back to parsing the whole string. That
                            // parse fails on the slash, so the result becomes 0.
                            if (denominator != 0.0F) {
                                fps = numerator / denominator;
                            } else {
                                fps = Float.parseFloat(trimmed);
                            }
                        } else {
                            fps = Float.parseFloat(trimmed);
                        }
                    } else {
                        fps = Float.parseFloat(trimmed);
                    }
                } catch (Exception e) {
                    fps = 0.0F;
                }
            } else {
                fps = 0.0F;
            }
            // Any rate rejected by isValidFrameRate, including the 0 produced by parse failures,
            // is returned as 0, meaning unknown.
            if (isValidFrameRate(fps)) {
                return fps;
            }
        } catch (Exception ignored) {
        }
        return 0.0F;
    }

    public final void applyClockTextSize() {
        TextView view = clockView;
        if (view == null) {
            return;
        }
        // The base size is captured once, on first use, so later calls scale from the original
        // size instead of compounding. For example, a 40 px base gives 34 px at small and 48 px at
        // large.
        if (baseClockTextSize <= 0.0F) {
            baseClockTextSize = view.getTextSize();
        }
        int size = AppPreferences.getInstance(this).getClockSize();
        float factor = size == 0 ? 0.85F : size == 2 ? 1.2F : 1.0F;
        // Unit 0 is pixels, which matches the pixel value returned by getTextSize().
        clockView.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseClockTextSize * factor);
    }

    public final void markEpisodeWatched() {
        if (episode == null) {
            return;
        }
        // Les accès base de données se font hors du thread principal
        if (Looper.myLooper() == Looper.getMainLooper()) {
            backgroundExecutor.execute(new PlayerTaskRunnable(this, 4));
            return;
        }
        try {
            // Nothing is written or broadcast unless a player exists, because the duration comes
            // from it.
            if (player != null) {
                AppDatabase database = AppDatabase.getInstance(getApplicationContext());
                database.episodeDao().setWatched(userId, playlistId, episode.id);
                String seriesId = episode.getSerie_id();
                Integer seriesIdValue = null;
                // A series id that is not numeric skips the series update silently, while the
                // episode itself is still marked watched.
                if (!TextUtils.isEmpty(seriesId)) {
                    try {
                        seriesIdValue = Integer.parseInt(seriesId);
                    } catch (NumberFormatException ignored) {
                    }
                }
                if (seriesIdValue != null) {
                    database.serieDao().updateSerieWatchedStatus(seriesIdValue, true, userId, playlistId);
                }
                // -1 for user or playlist means there is no account context. Progress and sync are
                // skipped, but the watched broadcast is still sent.
                if (userId != -1L && playlistId != -1L) {
                    long now = System.currentTimeMillis();
                    long duration = player.getDuration();
                    // An unknown duration, which is negative, is stored as 0. Progress is clamped
                    // to the full duration, so a watched episode is recorded as complete.
                    long safeDuration = Math.max(0L, duration);
                    long progress = clampPosition(safeDuration, safeDuration);
                    EpisodeProgressEntity entity = database.episodeProgressDao().findByEpisode(userId, playlistId, episode.id);
                    if (entity == null) {
                        entity = new EpisodeProgressEntity(userId, playlistId, episode.id, progress, safeDuration, true);
                    } else {
                        entity.setProgress(progress);
                        // An existing duration is overwritten only when the player reports a real
                        // one.
                        if (duration > 0L) {
                            entity.setDuration(duration);
                        }
                        entity.setWatched(true);
                        entity.setLastWatchedDate(new Date());
                        entity.updatedAt = now;
                        // The row is flagged dirty and undeleted so the sync that follows picks it
                        // up.
                        entity.isDeleted = false;
                        entity.dirty = true;
                    }
                    database.episodeProgressDao().upsertProgress(entity);
                    SyncManager.getInstance(getApplicationContext()).requestSync(userId, playlistId, SyncType.PLAYBACK_END, false);
                    getApplicationContext().getApplicationContext();
                }
                Intent intent = new Intent("com.albevo.wave_iptv.ACTION_CONTENT_WATCHED");
                intent.putExtra("contentType", "serie");
                intent.putExtra("serieId", episode.getSerie_id());
                intent.putExtra("episodeId", episode.id);
                intent.putExtra("userId", userId);
                intent.putExtra("playlistId", playlistId);
                intent.putExtra("isWatched", true);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                Log.d("VideoPlayerActivity",
                        "\u00c9pisode " + episode.id + " de la s\u00e9rie " + episode.getSerie_id() + " marqu\u00e9s comme vus");
            }
        } catch (Exception ignored) {
        }
    }

    public final void setOptionState(TextView tv, boolean active) {
        if (tv != null) {
            tv.setText(getString(active ? R.string.advanced_option_state_active : R.string.advanced_option_state_inactive));
        }
    }

    public final void setValueText(TextView tv, String value) {
        if (tv == null) {
            return;
        }
        if (TextUtils.isEmpty(value)) {
            tv.setText(getString(R.string.text_na_uppercase));
        } else {
            tv.setText(value);
        }
        // The passthrough value row goes through the same N/A handling as every other row.
        if (tv.getId() == R.id.textPassthroughValue) {
            getString(R.string.dialog_settings_audio_passthrough);
        }
    }

    public final String formatSampleRate(String sampleRate) {
        try {
            int hz = Integer.parseInt(sampleRate);
            // The rate is shown in kHz. For example, "48000" gives 48.0 with the format string,
            // and non-numeric input gives N/A.
            return String.format(Locale.getDefault(), getString(R.string.text_khz_format), hz / 1000.0);
        } catch (NumberFormatException e) {
            return getString(R.string.text_na_uppercase);
        }
    }

    // Sélectionne la meilleure piste audio correspondant à la langue préférée (repli sur l'anglais)
    public final boolean applyPreferredAudioLanguage(Tracks tracks) {
        String preferred = getSharedPreferences("PlayerPreferences", MODE_PRIVATE).getString("pref_audio_default_language", null);
        if (TextUtils.isEmpty(preferred)) {
            return false;
        }
        ArrayList<String> languages = new ArrayList<>();
        languages.add(preferred);
        // English is added as a lower-ranked fallback unless the preferred language already starts
        // with "en".
        if (!preferred.startsWith("en")) {
            languages.add("en");
        }
        boolean passthroughPreferred = isAudioPassthroughActive();
        TrackCandidate best = null;
        for (Tracks.Group group : tracks.getGroups()) {
            if (group.getType() != C.TRACK_TYPE_AUDIO) {
                continue;
            }
            for (int i = 0; i < group.length; i++) {
                if (!group.isTrackSupported(i)) {
                    continue;
                }
                Format format = group.getTrackFormat(i);
                String language = normalizeLanguage(format.language);
                // The rank is the index of the first matching language in the list, so the
                // preferred language ranks 0 and the English fallback ranks 1. A match is either
                // an exact match or a prefix match on the normalized track language.
                int rank = -1;
                if (!languages.isEmpty() && language != null) {
                    for (int r = 0; r < languages.size(); r++) {
                        String candidate = languages.get(r);
                        if (!TextUtils.isEmpty(candidate) && (language.equalsIgnoreCase(candidate) || language.startsWith(candidate))) {
                            rank = r;
                            break;
                        }
                    }
                }
                // Tracks in neither language are ignored. If no audio track matches, no override
                // is set and the player keeps its own choice.
                if (rank >= 0) {
                    TrackCandidate current = new TrackCandidate(group, i, format, rank, isPassthroughSupported(format));
                    if (best == null || current.isLowerQualityThan(best, passthroughPreferred)) {
                        best = current;
                    }
                }
            }
        }
        TrackSelectionOverride override;
        if (best == null) {
            override = null;
        } else {
            override = new TrackSelectionOverride(best.group.getMediaTrackGroup(), ImmutableList.of(Integer.valueOf(best.groupIndex)));
        }
        if (override == null) {
            return false;
        }
        // Existing audio overrides are cleared first so that only the chosen track remains
        // overridden.
        TrackSelectionParameters parameters = player.getTrackSelectionParameters().buildUpon()
                .clearOverridesOfType(C.TRACK_TYPE_AUDIO)
                .setOverrideForType(override).build();
        player.setTrackSelectionParameters(parameters);
        Log.d("VideoPlayerActivity", "[AUDIO-PREF] Application pr\u00e9f\u00e9rence globale: ".concat(preferred));
        return true;
    }

    public final String formatSubtitleOffset(long offsetMs) {
        long clamped = clampSubtitleOffset(offsetMs);
        // The sign is written out explicitly and the magnitude is formatted separately. For
        // example, -1500 ms gives "-" and 1.5 seconds, and 0 gives no sign.
        String sign = clamped > 0L ? "+" : clamped < 0L ? "-" : "";
        double seconds = Math.abs(clamped) / 1000.0;
        return String.format(Locale.getDefault(), getString(R.string.subtitle_offset_value_format), sign, seconds);
    }
    public final PlayerTickTask audioFactory;
    public ExecutorService secondaryExecutor;
    public String videoUrl; // Panneau de paramètres avancés
	public RelatedContentAdapter relatedAdapter;
    public ExecutorService seasonExecutor;
    public boolean isWaitingForTracks = false;
    public boolean synopsisShown;

    public PlayerTaskRunnable resumeTask;
    public FrameRateEstimator channelAdapter;
    public int episodeCount;
	public boolean playbackStarted = false;
    public int selectedAudioIndex;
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
        Map<Integer, EpisodeMetadataPatch> patches = result.episodes;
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
            String filePath = patch.thumbUrl;
            // Only non-empty values that differ from the stored ones count as changes; empty patch
            // fields never clear existing data.
            if (!TextUtils.isEmpty(filePath) && !TextUtils.equals(filePath, ep.getFilePath())) {
                ep.setFilePath(filePath);
                changed = true;
            }
            String notes = patch.description;
            if (!TextUtils.isEmpty(notes) && !TextUtils.equals(notes, ep.notes)) {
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
                this.episode.notes = ep.notes;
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

    /**
     * Affiche les informations du film dans le panel
     */
    public final void bindFilmDetails() {
        if (filmInfoPanel == null || film == null)
            return;
        ImageView filmPoster = (ImageView) filmInfoPanel.findViewById(R.id.filmPoster);
        TextView filmTitle = (TextView) filmInfoPanel.findViewById(R.id.filmTitle);
        RatingBar filmRatingBar = (RatingBar) filmInfoPanel.findViewById(R.id.filmRatingBar);
        TextView filmRatingValue = (TextView) filmInfoPanel.findViewById(R.id.filmRatingValue);
        View ratingContainer = (LinearLayout) filmInfoPanel.findViewById(R.id.ratingContainer);
        TextView filmDuration = (TextView) filmInfoPanel.findViewById(R.id.filmDuration);
        TextView filmReleaseDate = (TextView) filmInfoPanel.findViewById(R.id.filmReleaseDate);
        TextView filmGenres = (TextView) filmInfoPanel.findViewById(R.id.filmGenres);
        TextView filmDirector = (TextView) filmInfoPanel.findViewById(R.id.filmDirector);
        TextView filmCast = (TextView) filmInfoPanel.findViewById(R.id.filmCast);
        TextView filmSynopsis = (TextView) filmInfoPanel.findViewById(R.id.filmSynopsis);
        filmTitle.setText(film.name);
        filmTitle.setSelected(true);
        if (film.rating != null && !film.rating.isEmpty()) {
            try {
                float rating = Float.parseFloat(film.rating);
                // The rating is read on a 0–10 scale and halved for the bar, so "7.4" shows 3.7
                // stars and the text "7.4/10". A value that won't parse hides the whole container.
                filmRatingBar.setRating(rating / 2.0f);
                filmRatingValue.setText(String.format(Locale.getDefault(), "%.1f/10", rating));
                ratingContainer.setVisibility(View.VISIBLE);
            } catch (NumberFormatException e) {
                ratingContainer.setVisibility(View.GONE);
            }
        } else {
            ratingContainer.setVisibility(View.GONE);
        }
        if (film.duree != null && !film.duree.isEmpty()) {
            filmDuration.setText(film.duree);
            filmDuration.setVisibility(View.VISIBLE);
        } else {
            filmDuration.setVisibility(View.GONE);
        }
        if (film.dateSortie != null && !film.dateSortie.isEmpty()) {
            bindDateText(filmReleaseDate, film.dateSortie);
        } else {
            filmReleaseDate.setVisibility(View.GONE);
        }
        if (film.genre != null && !film.genre.isEmpty()) {
            filmGenres.setText(film.genre);
            filmGenres.setVisibility(View.VISIBLE);
        } else {
            filmGenres.setVisibility(View.GONE);
        }
        if (film.director != null && !film.director.isEmpty()) {
            filmDirector.setText(film.director);
            filmDirector.setVisibility(View.VISIBLE);
        } else {
            filmDirector.setVisibility(View.GONE);
        }
        if (film.cast != null && !film.cast.isEmpty()) {
            // Cast is split on commas and at most the first three names are shown; for example,
            // "A, B, C, D" becomes "A, B, C".
            String[] cast = film.cast.split(",");
            StringBuilder castText = new StringBuilder();
            // Au plus trois acteurs affichés
            for (int i = 0; i < Math.min(3, cast.length); i++) {
                if (i > 0)
                    castText.append(", ");
                castText.append(cast[i].trim());
            }
            filmCast.setText(castText.toString());
            filmCast.setVisibility(View.VISIBLE);
        } else {
            filmCast.setVisibility(View.GONE);
        }
        if (film.synopsis != null && !film.synopsis.isEmpty()) {
            filmSynopsis.setText(film.synopsis);
        } else {
            // Unlike the other fields, the synopsis is only hidden and is never set back to
            // VISIBLE here, so once hidden it stays hidden for later films unless something else
            // resets it.
            filmSynopsis.setVisibility(View.GONE);
        }
        if (film.posterUrl != null && !film.posterUrl.isEmpty()) {
            com.bumptech.glide.Glide.with(this)
                    .load(film.posterUrl)
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESOURCE)
                    .placeholder(R.drawable.placeholder_movie)
                    .error(R.drawable.placeholder_movie)
                    .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
                    .into(filmPoster);
        }
        onFilmDetailsBound();
    }

    @Override
    public final void hide() {
        // Masquer TOUS les autres panneaux (comportement premium)
        if (this.synopsisShown) {
            if (this.isSeries) {
                hideFilmInfoPanel();
            } else {
                dismissFilmInfoPanel();
            }
        }
        if (this.relatedShown) {
            hideRelatedContentPanel();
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
            this.channelAdapter = new FrameRateEstimator(new FrameRateListener(this), ProgramListUtils.INSTANCE, new FrameRateListener(this), "VideoPlayerActivity-FPS");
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
    public PlayerTickTask tickTask;

    public FrameRateEstimator frameRateEstimator;
    public ExecutorService executor;

    /**
     * The result is AppUtils.formatTime's text, then " - ", then the short date in the default
     * locale. Both parts come from the same timestamp, so they always describe the same instant.
     */
    public final String buildTitleWithDate() {
        long timestamp = System.currentTimeMillis();
        String dateTimePart = AppUtils.formatTime(this, timestamp);
        String datePart = java.text.DateFormat.getDateInstance(java.text.DateFormat.SHORT, java.util.Locale.getDefault())
                .format(new java.util.Date(timestamp));
        return dateTimePart + " - " + datePart;
    }

    /**
     * Visible buttons are chained for D-pad focus as replay, then previous, then next. Previous
     * and Next are dimmed to half alpha and disabled when there is no such episode. Neither is
     * ever linked as a focus target when disabled, and NO_ID leaves the choice to the default
     * focus search.
     */
    public final void updateEpisodeNavigation() {
        View controller = playerView.findViewById(androidx.media3.ui.R.id.exo_controller);
        if (controller == null) return;

        View navContainer = controller.findViewById(R.id.episodeNavigationContainer);
        View btnPrev = controller.findViewById(R.id.btnPreviousEpisode);
        View btnNext = controller.findViewById(R.id.btnNextEpisode);
        View btnReplay = controller.findViewById(androidx.media3.ui.R.id.exo_ffwd);

        // For non-series content the navigation container is hidden. The replay button's right
        // focus link is also reset, because an earlier series episode may have pointed it at a
        // navigation button.
        if (!isSeries) {
            if (navContainer != null) {
                navContainer.setVisibility(View.GONE);
            }
            // Revenir à l'état normal si ce n'est pas une série
            if (btnReplay != null) {
                btnReplay.setNextFocusRightId(View.NO_ID);
            }
            return; // Arrêter l'exécution ici
        }

        // C'est une série. On affiche le conteneur de navigation.
        if (navContainer != null) {
            navContainer.setVisibility(View.VISIBLE);
        }

        // Both flags are read once so every button and focus link below uses the same state.
        boolean hasPrevious = hasPreviousEpisode();
        boolean hasNext = hasNextEpisode2();

        // Gérer la navigation vers l'épisode précédent
        if (btnPrev != null) {
            btnPrev.setEnabled(hasPrevious);
            btnPrev.setAlpha(hasPrevious ? 1.0f : 0.5f);
            btnPrev.setOnClickListener(new PlayerActionListener(this, 13));

            // Le bouton de gauche doit avoir le focus ReplayButton à sa gauche
            btnPrev.setNextFocusLeftId(btnReplay != null ? btnReplay.getId() : View.NO_ID);
            // Et le bouton suivant à sa droite si disponible
            if (btnNext != null && hasNext) {
                btnPrev.setNextFocusRightId(btnNext.getId());
            } else {
                btnPrev.setNextFocusRightId(View.NO_ID);
            }
        }

        // Gérer la navigation vers l'épisode suivant
        if (btnNext != null) {
            btnNext.setEnabled(hasNext);
            btnNext.setAlpha(hasNext ? 1.0f : 0.5f);
            btnNext.setOnClickListener(new PlayerActionListener(this, 14));

            // Le bouton de droite doit avoir le bouton précédent à sa gauche si disponible
            if (btnPrev != null && hasPrevious) {
                btnNext.setNextFocusLeftId(btnPrev.getId());
            } else {
                btnNext.setNextFocusLeftId(btnReplay != null ? btnReplay.getId() : View.NO_ID);
            }
            // Et pas de focus à droite si c'est le dernier bouton
            btnNext.setNextFocusRightId(View.NO_ID);
        }

        // Gérer le focus de sortie du bouton reload
        if (btnReplay != null) {
            // Le bouton Reload doit pouvoir sauter à droite.
            // Si Prev existe, il va à Prev. Sinon, il va à Next.
            if (hasPrevious && btnPrev != null) {
                btnReplay.setNextFocusRightId(btnPrev.getId());
            } else if (hasNext && btnNext != null) {
                btnReplay.setNextFocusRightId(btnNext.getId());
            } else {
                btnReplay.setNextFocusRightId(View.NO_ID);
            }
        }
    }

    @Override
    public final void onOverlayStateChanged() {
        // Posting to the player view runs the update on a later main-loop pass, after the current
        // layout and overlay change has been processed.
        if (playerView != null) {
            playerView.post(new PlayerActionTask3(this, 6));
        }
    }

    /**
     * A non-empty currentUri takes precedence over the "videoUrl" intent extra. This method
     * returns null when neither exists.
     */
    public final String getVideoUrl() {
        if (!TextUtils.isEmpty(currentUri)) {
            return currentUri;
        }
        if (getIntent() != null) {
            return getIntent().getStringExtra("videoUrl");
        }
        return null;
    }

    /**
     * This does nothing unless an episode is set. An empty reason falls back to artist, which
     * itself may be null. The same text is written to the main title and to the info panel title,
     * and setSelected(true) on the info panel title lets a marquee run if one is configured.
     */
    public final void updateTitle(String reason) {
        if (episode == null) return;

        String intentReason = reason;
        if (TextUtils.isEmpty(intentReason)) {
            intentReason = artist;
        }

        int season = episode.seasonNumber;
        int episodeNumber = episode.episodeNumber;
        String episodeTitle = episode.getTitle();

        String textToDisplay = formatEpisodeTitle(season, episodeNumber, intentReason, episodeTitle);

        TextView titleTv = titleView;
        if (titleTv != null) {
            titleTv.setText(textToDisplay);
            titleTv.setVisibility(View.VISIBLE);
        }
        // Mettre à jour le panneau d'information latéral si visible
        if (filmInfoPanel != null) {
            TextView titleTvInfo = filmInfoPanel.findViewById(R.id.filmTitle);
            if (titleTvInfo != null) {
                titleTvInfo.setText(textToDisplay);
                titleTvInfo.setSelected(true);
            }
        }

        onTitleUpdated();
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        // While a view or dialog reported by AppUtils is active, every key goes to the default
        // dispatch and none of the panel rules below apply.
        if (AppUtils.isViewReady()) return super.dispatchKeyEvent(event);
        if (AppUtils.isDialogShowing()) return super.dispatchKeyEvent(event);
        // While the options dialog is showing, the dialog's own views get the key first. If they
        // do not consume it, default dispatch runs and the player panels never see it.
        if (isOptionsDialogShowing()) {
            Dialog optionsDialog = dialog;
            if (optionsDialog != null) {
                Window dialogWindow = optionsDialog.getWindow();
                if (dialogWindow != null) {
                    View dialogContent = dialogWindow.getDecorView();
                    if (dialogContent != null) {
                        boolean handledByDialog = dialogContent.dispatchKeyEvent(event);
                        if (handledByDialog) {
                            return true; // L'événement a été consommé par une vue interne du dialog
                        }
                    }
                }
            }
            return super.dispatchKeyEvent(event); // Ne rien faire si une dialogue est ouverte et n'a pas géré l'événement
        }

        // This block only logs the current focus. The resource lookup can throw for views whose id
        // is not a resource, such as NO_ID, so the raw id is logged instead.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            Log.d("VideoPlayerActivity", "[DispatchKey] Événement TOUCHE BAS reçu. Code: " + event.getKeyCode()
                    + ", Panneau Droit Visible: " + relatedShown + ", Panneau Gauche Visible: " + infoVisible
                    + ", Contrôles Visibles: " + controlsShown);
            View currentFocus = getCurrentFocus();
            if (currentFocus != null) {
                String resourceEntryName;
                try {
                    resourceEntryName = getResources().getResourceEntryName(currentFocus.getId());
                } catch (Exception e) {
                    resourceEntryName = String.valueOf(currentFocus.getId());
                }
                Log.d("VideoPlayerActivity", "[DispatchKey] Focus actuel: " + currentFocus.getClass().getSimpleName()
                        + " ID: " + resourceEntryName);
            } else {
                Log.d("VideoPlayerActivity", "[DispatchKey] Aucun focus détecté.");
            }
        }

        // PRIORITÉ 1 : GESTION SPÉCIALE DU BOUTON "BACK"
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (event.getRepeatCount() == 0) {
                    // Ces vérifications n'influencent pas le démarrage du timer de long press.
                    if ((advancedSettingsPanel != null && advancedSettingsPanel.getVisibility() == View.VISIBLE)
                            || isOptionsDialogShowing()) {
                    }
                    if (!AppUtils.isViewReady() && !AppUtils.isDialogShowing()) {
                    }
                    closing = false;
                    // The runnable is created once and reused so that removeCallbacks always
                    // matches the instance that was posted. A fresh instance each time would leave
                    // older posts uncancelled.
                    if (pendingHideRunnable == null) {
                        pendingHideRunnable = new PlayerActionTask3(this, 7);
                    }
                    // Any earlier pending post is removed before rescheduling, so only one
                    // long-press timer is ever queued.
                    mainHandler.removeCallbacks(pendingHideRunnable);
                    // The delay is the system long-press timeout. A Back release before it fires
                    // cancels the runnable in the ACTION_UP branch.
                    mainHandler.postDelayed(pendingHideRunnable, ViewConfiguration.getLongPressTimeout());
                    return true; // Consomme l'événement DOWN car on attend le UP ou le timer.
                }
                // event.getRepeatCount() > 0
                closeAppOnLongPress();
                // The flag tells the coming ACTION_UP that the press was already handled as a long
                // press, so onBackPressed is not called as well.
                closing = true; // Marque que l'app a dû fermer suite à un long press.
                return true; // Consomme l'événement.
            }
            if (event.getAction() == KeyEvent.ACTION_UP) {
                // After a long press, the release only clears the flag and the timer and is
                // consumed. Otherwise a held Back would both close and navigate back.
                if (closing) {
                    closing = false; // Réinitialise le flag pour le prochain cycle.
                    if (pendingHideRunnable != null) {
                        mainHandler.removeCallbacks(pendingHideRunnable);
                    }
                    return true; // Consomme l'événement.
                }
                // Appui simple : on annule le timer et on laisse onBackPressed gérer le retour.
                if (pendingHideRunnable != null) {
                    mainHandler.removeCallbacks(pendingHideRunnable);
                }
                // A short press reaches onBackPressed here, from the ACTION_UP event rather than
                // the DOWN event, because only the release shows the press was short.
                onBackPressed();
                return true;
            }
        }

        // The branches below are checked in order: the focused info panel, then the info panel
        // without focus, then the related list, then the visible controls, then the all-hidden
        // state. The first branch whose condition holds handles the key, so reordering them
        // changes which panel wins when several flags are set.
        if (infoVisible && filmInfoPanel != null && filmInfoPanel.hasFocus()) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                int keyCode = event.getKeyCode();
                // 1. On "mange" le DPAD_DOWN
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    Log.d("VideoPlayerActivity", "[DispatchKey] DPAD_DOWN bloqué car panneau info visible avec focus");
                    return true;
                }
                // 2. On gère DPAD_RIGHT
                else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    // Series and films hide the synopsis through different calls. Focus then
                    // returns to the player view.
                    if (isSeries) {
                        hideFilmInfoPanel();
                    } else {
                        dismissFilmInfoPanel();
                    }
                    playerView.requestFocus();
                    return true;
                }
                // 3. On gère DPAD_CENTER/ENTER pour l'auto-scroll
                else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (synopsisView != null) {
                        // OK toggles the synopsis auto-scroll between paused and running. The key
                        // is consumed even when scrolling is not active, as long as the synopsis
                        // view exists.
                        if (synopsisView.isPausedState()) {
                            if (synopsisView.isAutoScrolling() && synopsisView.isPausedState()) {
                                synopsisView.resumeAutoScroll();
                            }
                        } else {
                            if (synopsisView.isAutoScrolling() && !synopsisView.isPausedState()) {
                                synopsisView.pauseAutoScroll();
                            }
                        }
                        return true;
                    }
                }

                else {
                    return filmInfoPanel.dispatchKeyEvent(event);
                }
            }
            // Key releases, and any DOWN key not handled above, are routed straight to the info
            // panel rather than the activity.
            return filmInfoPanel.dispatchKeyEvent(event);
        }
        else if (infoVisible && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
            Log.d("VideoPlayerActivity", "[DispatchKey] DPAD_DOWN bloqué car panneau info visible sans focus");
            return true;
        }
        else if (relatedShown && controlsView != null && relatedList != null && relatedList.hasFocus()) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                int keyCode = event.getKeyCode();
                // In the related list, Left or Back closes the panel instead of moving focus out
                // of it.
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_BACK) {
                    hideRelatedContentPanel();
                    return true;
                }
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    int itemCount = (relatedList.getAdapter() != null) ? relatedList.getAdapter().getItemCount() : 0;
                    if (itemCount > 0) {
                        // Starting at -1, which equals RecyclerView.NO_POSITION, means the
                        // position also counts as unknown when no child has focus. Focus is then
                        // moved to the first visible item, or the first child, or the list itself.
                        int focusedPos = -1;
                        View focused = relatedList.getFocusedChild();
                        if (focused != null) {
                            RecyclerView.ViewHolder vh = relatedList.findContainingViewHolder(focused);
                            if (vh != null) focusedPos = vh.getAdapterPosition();
                        }
                        if (focusedPos == RecyclerView.NO_POSITION) {
                            RecyclerView.LayoutManager lm = relatedList.getLayoutManager();
                            View target = null;
                            if (lm instanceof LinearLayoutManager) {
                                int first = ((LinearLayoutManager) lm).findFirstVisibleItemPosition();
                                if (first != RecyclerView.NO_POSITION) {
                                    target = lm.findViewByPosition(first);
                                }
                            }
                            if (target == null) target = relatedList.getChildAt(0);
                            if (target != null) target.requestFocus();
                            else relatedList.requestFocus();
                            return true;
                        }
                        // Up on the first item and Down on the last item are consumed so focus
                        // stays inside the list instead of escaping to other views.
                        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && focusedPos <= 0) {
                            return true;
                        }
                        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && focusedPos >= itemCount - 1) {
                            return true;
                        }
                    }
                }
            }
            // Every other key, including releases, goes only to the related list while it holds
            // focus.
            return relatedList.dispatchKeyEvent(event);
        }
        else if (controlsShown) {
            // Si les contrôles sont visibles, ils gèrent leurs propres touches.
            // On s'assure juste que les touches de navigation rafraîchissent le timer.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                int keyCode = event.getKeyCode();
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP
                        || keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                        || keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                        || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                        || keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                        || keyCode == KeyEvent.KEYCODE_ENTER) {
                    // Any navigation or OK press restarts the auto-hide timer of the controls. The
                    // key itself is still handled by the default dispatch.
                    showControlsTemporarily(); // réinitialise le timer
                }
            }
            // On laisse les contrôles gérer leurs propres touches (gauche/droite, centre, etc.)
            return super.dispatchKeyEvent(event);
        }
        // PRIORITÉ 4 : Le panneau est CACHÉ (état par défaut)
        else if (!controlsShown && !infoVisible && !relatedShown) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_ENTER:
                        // Le panneau est caché, un clic "OK" montre les contrôles.
                        showControls();
                        return true;

                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        Log.d("VideoPlayerActivity", "[DispatchKey] DPAD_LEFT (Priorité 4) détecté. isSeries=" + isSeries + ", film=" + (film != null) + ", episode=" + (episode != null));
                        if (!isSeries && film != null) {
                            AppUtils.showPremiumOverlay(this, getString(R.string.premium_side_panel_information), new SideKeyHandler(this, 20));
                            return true;
                        } else if (isSeries && episode != null) {
                            AppUtils.showPremiumOverlay(this, getString(R.string.premium_side_panel_information), new SideKeyHandler(this, 19));
                            return true;
                        }
                        break;

                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        Log.d("VideoPlayerActivity", "[DispatchKey] DPAD_RIGHT (Priorité 4) détecté. isSeries=" + isSeries + ", film=" + (film != null) + ", episode=" + (episode != null) + ", relatedPanel=" + (controlsView != null) + ", isRelatedVisible=" + (relatedShown));
                        Log.d("VideoPlayerActivity", "[RelatedContent] showRelatedContentPanel appelé. Panel null? " + (controlsView == null) + ", isVisible: " + (relatedShown));
                        AppUtils.showPremiumOverlay(this, getString(R.string.premium_side_panel_related_content), new SideKeyHandler(this, 18));
                        return true;

                    case KeyEvent.KEYCODE_DPAD_DOWN: {
                        Log.d("VideoPlayerActivity", "[DispatchKey] DPAD_DOWN (Priorité 4) - Vérification avant affichage contrôles");
                        Log.d("VideoPlayerActivity", "  -> isFilmInfoVisible: " + infoVisible + ", isRelatedContentVisible: " + relatedShown);
                        Log.d("VideoPlayerActivity", "  -> filmInfoLayout hasFocus: " + (filmInfoPanel != null && filmInfoPanel.hasFocus()));
                        Log.d("VideoPlayerActivity", "  -> relatedRecyclerView hasFocus: " + (relatedList != null && relatedList.hasFocus()));
                        // A panel flag or a panel holding focus still blocks the controls here. In
                        // that case DPAD_DOWN is consumed without any effect.
                        if (infoVisible || relatedShown ||
                                (filmInfoPanel != null && filmInfoPanel.hasFocus()) ||
                                (relatedList != null && relatedList.hasFocus())) {
                            Log.w("VideoPlayerActivity", "[DispatchKey] DPAD_DOWN - Affichage des contrôles BLOQUÉ car un panneau est actif");
                            return true;
                        }
                        Log.d("VideoPlayerActivity", "[DispatchKey] DPAD_DOWN - Affichage des contrôles autorisé");
                        showControls();
                        return true;
                    }
                }
            }
        }

        // Si aucune des priorités ci-dessus n'a traité l'événement, on le laisse se propager.
        return super.dispatchKeyEvent(event);

    }

    /**
     * Keys are built in this order. A series with an episode id yields, for example, userId 5,
     * playlistId 2 and episodeId "e9" giving "episode:5:2:e9". Otherwise a positive index yields
     * "movie:5:2:3". Otherwise the key is "vod:5:2". An index of 0 or below therefore shares the
     * single vod key for that user and playlist.
     */
    public final String getPlaybackKey() {
        if (isSeries && !TextUtils.isEmpty(episodeId)) {
            // Une clé unique pour chaque épisode
            return "episode:" + userId + ":" + playlistId + ":" + episodeId;
        }
        if (currentIndex > 0) {
            return "movie:" + userId + ":" + playlistId + ":" + currentIndex;
        }
        // Cas par défaut
        return "vod:" + userId + ":" + playlistId;
    }
    public TextView player_video_info;

    public View infoBanner;

    public boolean errorDisplayed;

    /**
     * Joue l'épisode spécifié en mettant à jour l'UI et l'état
     */
    public final void playEpisode(EpisodeEntity newEpisode) {
        try {
            // Sauvegarder le focus actuel (stocker l'ID seulement)
            int currentFocusViewId = -1;
            android.view.View currentFocus = getCurrentFocus();
            if (currentFocus != null) {
                try {
                    currentFocusViewId = currentFocus.getId();
                } catch (Exception ignored) {
                    currentFocusViewId = -1;
                }
            }

            // Sauvegarder la progression de l'épisode actuel avant de changer
            if (episode != null && player != null && userId != -1L && playlistId != -1L) {
                final long currentPosition = player.getCurrentPosition();
                final long currentDuration = player.getDuration();

                // Utiliser les dernières valeurs connues en priorité
                final long positionToSave = (lastProgressTime > 0L && lastAudioCheck > 0L)
                        ? lastProgressTime
                        : currentPosition;
                final long durationToSave = (lastProgressTime > 0L && lastAudioCheck > 0L)
                        ? lastAudioCheck
                        : currentDuration;

                // The saved position is clamped against the duration, but the watched flag is
                // computed from the unclamped position.
                final long finalPosition = clampPosition(positionToSave, durationToSave);
                final long finalDuration = durationToSave;
                final boolean finalWatched = isWatchedProgress(positionToSave, durationToSave);
                final String finalEpisodeId = episode.id;
                final int finalSeason = episode != null ? episode.seasonNumber : 0;
                final int finalEpisodeNum = episode != null ? episode.episodeNumber : 0;
                final String finalSeriesId = episode != null ? episode.getSerie_id() : "";

                Log.d("VideoPlayerActivity", String.format("Sauvegarde de la progression pour l'épisode %s avant changement: %d/%d ms (vu: %b)",
                        finalEpisodeId, finalPosition, finalDuration, finalWatched));

                // The save runs on the single-thread executor, so it is queued before the
                // PlayerTask submitted later in this method and runs ahead of it.
                backgroundExecutor.execute(new SaveProgressTask2(
                        this,
                        finalEpisodeId,
                        finalPosition,
                        finalDuration,
                        finalWatched,
                        finalSeriesId,
                        finalSeason,
                        finalEpisodeNum,
                        0));

                // Réinitialiser pour le nouvel épisode
                lastProgressTime = C.TIME_UNSET;
                lastAudioCheck = C.TIME_UNSET;
            }

            // Mettre à jour l'épisode courant
            episode = new EpisodeEntity();
            episode.id = newEpisode.id;
            episode.remoteId = newEpisode.id;
            currentEpisode = episode;
            episode.title = newEpisode.getTitle();
            episode.seasonNumber = newEpisode.seasonNumber;
            episode.episodeNumber = newEpisode.episodeNumber;
            episode.setSerie_id(newEpisode.getSerie_id());
            episode.setContainerExtension(newEpisode.getContainerExtension());
            episode.rating = newEpisode.rating;
            episode.duration = newEpisode.duration;
            episode.releaseDate = newEpisode.getReleaseDate();
            episode.posterUrl = newEpisode.getPosterUrl();
            episode.setEpisodeProgress(0L);
            episode.watched = false;
            episodeId = episode.id;

            selectSeason(episode.seasonNumber);

            // Construire l'URL du flux pour l'épisode
            String serverUrl = UrlValidationUtils.stripTrailingSlashes(getIntent().getStringExtra("serverUrl"));
            String username = getIntent().getStringExtra("username");
            String password = getIntent().getStringExtra("password");
            // The stream URL has the form serverUrl/series/username/password/id.extension, with
            // the credentials taken from the launching intent; trailing slashes are stripped from
            // the server URL first so the path doesn't get a double slash.
            String newStreamUrl = serverUrl + "/series/" + username + "/" + password + "/" + episode.id + "."
                    + episode.getContainerExtension();

            runOnUiThread(new PlayerActionTask3(this, 9));
            // With no player yet, loadStream handles the whole setup; otherwise the existing
            // player is stopped and cleared and gets a new item, so it is reused.
            if (player == null) {
                loadStream(newStreamUrl);
            } else {
                player.stop();
                player.clearMediaItems();

                // Déterminer le type MIME basé sur l'extension
                String ext = episode.getContainerExtension().toLowerCase();
                String mime;
                switch (ext) {
                    case "mkv":
                        mime = "video/x-matroska";
                        break;
                    case "avi":
                        mime = "video/x-msvideo";
                        break;
                    case "ts":
                        mime = "video/MP2T";
                        break;
                    case "m3u8":
                        mime = "application/x-mpegURL";
                        break;
                    case "mp4":
                    default:
                        mime = "video/mp4";
                        break;
                }

                currentUri = newStreamUrl;
                currentMimeType = mime;
                // The subtitle selection is cleared so a track picked for the previous episode is
                // not carried over to the new stream.
                selectedSubtitleLabel = null;
                subtitleConfig = null;
                selectedSubtitleId = null;

                // Reconstruire le MediaItem en conservant le tag pour l'extracteur auto
                MediaItem newItem = buildMediaItem(newStreamUrl, mime, null);
                player.setMediaItem(newItem);
                player.setPlayWhenReady(true);
                applySubtitle(null, false);
            }

            // Mettre à jour l'adaptateur immédiatement avec la saison correcte
            if (relatedAdapter != null && episodesBySeason != null) {
                List<EpisodeEntity> seasonEpisodes = episodesBySeason.get(episode.seasonNumber);
                String ratingFromDb = null;
                String seriesNameFromDb = null;
                String originalNameFromDb = null;
                try {
                    AppDatabase db = AppDatabase.getInstance(getApplicationContext());
                    // Series metadata is looked up synchronously on this thread. Any failure is
                    // ignored and leaves the values null, so the artist, title and adapter rating
                    // simply keep their previous values or stay empty.
                    SerieEntity se = findSerie(db, episode.getSerie_id(), episode.userId, episode.playlistId);
                    if (se != null) {
                        ratingFromDb = se.cover;
                        seriesNameFromDb = se.name;
                        originalNameFromDb = se.originalTitle;
                    }
                } catch (Exception ignore) {
                }
                if (!TextUtils.isEmpty(seriesNameFromDb)) {
                    this.artist = seriesNameFromDb;
                }
                if (!TextUtils.isEmpty(originalNameFromDb)) {
                    this.contentTitle = originalNameFromDb;
                }
                if (seasonEpisodes != null) {
                    relatedAdapter.updateData(seasonEpisodes, episode, ratingFromDb);
                }
                if (!TextUtils.isEmpty(seriesNameFromDb)) {
                    updateSeriesTitle(seriesNameFromDb);
                }
            }

            // Restaurer le focus une fois le nouvel épisode chargé
            if (currentFocusViewId != -1) {
                // Focus is restored by view ID after 500 ms, giving the adapter update time to
                // rebind its views; the ID is stored rather than the View because the old view may
                // be recycled.
                handler.postDelayed(new VideoPlayerTask(this, currentFocusViewId, 6), 500L);
            }
            backgroundExecutor.execute(new PlayerTask(this, episode.id, 11));
            handler.post(new PlayerActionTask3(this, 10));
            runOnUiThread(new EpisodeNavigationTask(this, newEpisode, 1));

        } catch (Exception e) {
            e.printStackTrace();
            // On any failure the episode-change flag is cleared here. On success it is left set,
            // so something else has to reset it.
            Toast.makeText(this, getString(R.string.toast_erreur_lors_du_changement_dpisode), Toast.LENGTH_SHORT)
                    .show();
            // Réinitialiser le flag de changement d'épisode
            isChangingEpisode = false;
        }
    }

    /**
     * Construit un MediaItem avec le tag auto-extractor.
     */
    public final MediaItem buildMediaItem(String uri, String mimeType,
            MediaItem.SubtitleConfiguration subtitle) {
        // Every item carries the "auto-extractor" tag. Its media ID and metadata are taken from
        // the current state at the moment it is built, so episode and artist must already be
        // updated before this is called.
        MediaItem.Builder builder = new MediaItem.Builder()
                .setUri(uri)
                .setTag("auto-extractor")
                .setMediaId(getPlaybackKey())
                .setMediaMetadata(buildMediaMetadata());
        // An empty MIME type is left unset so the player detects the format itself.
        if (!TextUtils.isEmpty(mimeType)) {
            builder.setMimeType(mimeType);
        }
        if (subtitle != null) {
            builder.setSubtitleConfigurations(Collections.singletonList(subtitle));
        }
        return builder.build();
    }

    /**
     * This uses the first configured locale and falls back to the JVM default if the list is empty
     * or unavailable.
     */
    public final Locale getDeviceLocale() {
        try {
            LocaleList locales = getResources().getConfiguration().getLocales();
            if (locales != null && !locales.isEmpty()) {
                return locales.get(0);
            }
        } catch (Exception ignored) {
        }
        return Locale.getDefault();
    }

    /**
     * Joue l'épisode suivant dans la saison
     */
    public final void playNextEpisode() {
        // This guard is checked again below: if findNextEpisode still returns null, the
        // episode-change flag is reset here, because playEpisode is not reached to do it.
        if (!hasNextEpisode2()) {
            ToastUtils.showPlayerToast(this, R.string.toast_pas_dpisode_suivant_disponible, this, 0);
            return;
        }

        EpisodeEntity nextEpisode = findNextEpisode();
        if (nextEpisode != null) {
            Log.d("VideoPlayerActivity", "playNextEpisode: Épisode suivant trouvé - ".concat(nextEpisode.getTitle()));
            nextEpisode.setEpisodeProgress(0L); // Commencer depuis le début du nouvel épisode

            // The player is stopped before playEpisode is called, so it reads the position of a
            // stopped player. The saved progress therefore relies mostly on the last known values
            // cached beforehand.
            if (player != null) {
                player.stop();
            }
            playEpisode(nextEpisode);
        } else {
            Log.e("VideoPlayerActivity", "playNextEpisode: Épisode suivant non trouvé bien que hasNextEpisode() = true");
            ToastUtils.showPlayerToast(this, R.string.toast_erreur_lors_du_chargement_de_lpisode_suivant, this, 0);
            isChangingEpisode = false;
        }
    }

    /**
     * Met à jour la fréquence d'images détectée à partir du format vidéo
     */
    public final void onVideoFormatChanged(Format format) {
        float reportedFps = getFrameRate(format);
        // Invalid rates are dropped before being reported to the estimator or the display.
        if (!isValidFrameRate(reportedFps)) {
            return;
        }

        Log.d("VideoPlayerActivity", "[FPS] Détecté via format/cache: " + reportedFps);

        if (channelAdapter != null) {
            channelAdapter.applyFrameRate(reportedFps);
        }

        // The estimator receives the raw rate, while the display uses the snapped value.
        float displayFps = snapFrameRate(reportedFps);
        if (Float.compare(currentFps, displayFps) == 0) {
            return;
        }
        // This hysteresis ignores changes of less than 0.75 fps once a valid rate is shown; for
        // example, a move from 25.0 to 25.5 is ignored, but 25.0 to 29.97 is applied.
        if (isValidFrameRate(currentFps) && Math.abs(currentFps - displayFps) < 0.75f) {
            return;
        }

        currentFps = displayFps;
        updateVideoInfo();
        applyFrameRate("format", displayFps);
    }

    public final MediaMetadata buildMediaMetadata() {
        MediaMetadata.Builder md = new MediaMetadata.Builder();
        if (isSeries) {
            String seriesName = null;
            if (!TextUtils.isEmpty(artist)) {
                seriesName = artist;
            }
            String epTitle = null;
            String epDesc = null;
            String cover = null;
            if (episode != null) {
                epTitle = formatEpisodeTitle(episode.seasonNumber, episode.episodeNumber, seriesName, episode.getTitle());
                epDesc = !TextUtils.isEmpty(episode.summary) ? episode.summary : episode.getTitle();
                cover = episode.getPosterUrl();
            }
            // The on-screen title is used when no episode title could be built.
            if (TextUtils.isEmpty(epTitle) && titleView != null) {
                epTitle = titleView.getText().toString();
            }
            if (!TextUtils.isEmpty(epTitle)) {
                md.setTitle(epTitle);
                md.setDisplayTitle(epTitle);
            }
            if (!TextUtils.isEmpty(seriesName)) {
                md.setArtist(seriesName);
                md.setSubtitle(seriesName);
            }
            if (!TextUtils.isEmpty(epDesc)) {
                md.setDescription(epDesc);
            }
            Uri artworkUri = null;
            if (!TextUtils.isEmpty(cover)) {
                try {
                    // An artwork URI that fails to parse is only logged; the metadata is still
                    // built without artwork.
                    artworkUri = Uri.parse(cover);
                } catch (Exception e) {
                    Log.w("VideoPlayerActivity", "Invalid artwork URI for MediaSession", e);
                }
            }
            if (artworkUri != null) {
                md.setArtworkUri(artworkUri);
            }
        } else {
            // Film : aligné sur le pattern série (setTitle + setDisplayTitle)
            String title = null;
            String filmDesc = null;
            String cover = null;
            if (film != null) {
                title = film.name;
                filmDesc = film.synopsis;
                cover = film.posterUrl;
            }
            if (TextUtils.isEmpty(title) && titleView != null) {
                title = titleView.getText().toString();
            }
            if (!TextUtils.isEmpty(title)) {
                md.setTitle(title);
                md.setDisplayTitle(title);
            }
            if (!TextUtils.isEmpty(filmDesc)) {
                md.setDescription(filmDesc);
            }
            Uri artworkUri = null;
            if (!TextUtils.isEmpty(cover)) {
                try {
                    artworkUri = Uri.parse(cover);
                } catch (Exception e) {
                    Log.w("VideoPlayerActivity", "Invalid artwork URI for MediaSession", e);
                }
            }
            if (artworkUri != null) {
                md.setArtworkUri(artworkUri);
            }
        }
        return md.build();
    }

    /**
     * Joue l'épisode précédent
     */
    public final void playPreviousEpisode() {
        if (!hasPreviousEpisode()) {
            return;
        }

        // Stratégie 1: Chercher d'abord dans la même saison
        EpisodeEntity previousEpisode = null;

        if (episode != null && episodesBySeason != null) {
            int currentSeason = episode.seasonNumber;
            int currentEpisodeNum = episode.episodeNumber;
            List<EpisodeEntity> currentSeasonEpisodes = episodesBySeason.get(currentSeason);

            // Chercher l'épisode précédent dans la même saison
            if (currentSeasonEpisodes != null) {
                EpisodeEntity closestPrevious = null;
                // Starting at 0, this keeps the highest episode number below the current one;
                // episodes numbered 0 or lower are never chosen.
                int maxPreviousEpisodeNum = 0;

                for (EpisodeEntity ep : currentSeasonEpisodes) {
                    if (ep.episodeNumber < currentEpisodeNum && ep.episodeNumber > maxPreviousEpisodeNum) {
                        maxPreviousEpisodeNum = ep.episodeNumber;
                        closestPrevious = ep;
                    }
                }

                if (closestPrevious != null) {
                    previousEpisode = closestPrevious;
                }
            }

            // Stratégie 2: Si pas d'épisode précédent dans la même saison,
            // chercher dans la saison précédente
            if (previousEpisode == null) {
                List<Integer> seasonNumbers = new ArrayList<>(episodesBySeason.keySet());
                Collections.sort(seasonNumbers);

                // Trouver la saison avant la saison actuelle
                for (int i = 0; i < seasonNumbers.size(); i++) {
                    // Season numbers are boxed Integers compared against an int, so == unboxes and
                    // compares values.
                    if (seasonNumbers.get(i) == currentSeason) {
                        // For the first season there is no earlier season, and previousEpisode
                        // stays null.
                        if (i > 0) {
                            int previousSeasonNum = seasonNumbers.get(i - 1);
                            List<EpisodeEntity> lastSeasonEpisodes = episodesBySeason.get(previousSeasonNum);
                            if (lastSeasonEpisodes != null && !lastSeasonEpisodes.isEmpty()) {
                                // Prendre le premier épisode après tri
                                Collections.sort(lastSeasonEpisodes, new androidx.media3.datasource.cache.a_2(22));
                                previousEpisode = lastSeasonEpisodes.get(0);
                            }
                        }
                        break;
                    }
                }
            }
        }

        // When nothing is found, nothing happens and no message is shown.
        if (previousEpisode != null) {
            playEpisode(previousEpisode);
        }
    }
    // Encodages audio testés pour déterminer si le passthrough est disponible
    public static final int[] trackTypes = {C.ENCODING_AC3, C.ENCODING_E_AC3, C.ENCODING_E_AC3_JOC, C.ENCODING_DTS, C.ENCODING_DTS_HD, C.ENCODING_DOLBY_TRUEHD, C.ENCODING_AC4};
    public EpisodeEntity currentEpisode;
    public View infoOverlay;
    public PlayerTaskRunnable recoveryTask;
    public long savedPosition = C.TIME_UNSET; // Type MIME d'origine, conservé pour reconstruire le MediaItem
    public String currentLanguage;
    public volatile List subtitleTracks;
    public boolean seriesMode;
    public boolean playlistMode;
    public float currentSpeed;
    public long lastKeyTime;
    public long endedPosition;
    public long endedDuration;

    // Caches séparées vidéo / audio
    private static final String VIDEO_CACHE_PREF_PREFIX = "video_cache_";
    private static final String AUDIO_CACHE_PREF_PREFIX = "audio_cache_";

    /**
     * Shows "width x height • codec" in the info bar, each part only when known.
     */
    public final void updateInfoBar() {
        if (infoBarDetail == null) return;

        // Récupération de la résolution vidéo
        int videoWidth = 0;
        int videoHeight = 0;

        if (player != null) {
            // Méthode principale : getVideoSize()
            VideoSize videoSize = player.getVideoSize();
            if (videoSize != null) {
                videoWidth = videoSize.width;
                videoHeight = videoSize.height;
            }

            // Validation de la valeur
            if (videoWidth <= 0 || videoHeight <= 0) {
                // Méthode alternative : videoFormat
                Format videoFormat = player.getVideoFormat();
                if (videoFormat != null) {
                    if (videoFormat.width > 0 && videoFormat.height > 0) {
                        videoWidth = videoFormat.width;
                        videoHeight = videoFormat.height;
                    }
                }
            }
        }

        // Récupération du codec audio
        String audioCodecLabel = "";
        Format audioFormat = null;

        if (player != null) {
            audioFormat = player.getAudioFormat();
            // The player's audio format is used only when it names a MIME type or codec; otherwise
            // the first selected track of the first audio group is taken, and the label stays
            // empty if none is selected.
            if (audioFormat == null || (TextUtils.isEmpty(audioFormat.sampleMimeType) && TextUtils.isEmpty(audioFormat.codecs))) {
                // Sinon, la piste audio sélectionnée
                Format selectedFormat = null;
                Tracks currentTracks = player.getCurrentTracks();
                if (currentTracks != null) {
                    for (Tracks.Group group : currentTracks.getGroups()) {
                        if (group.getType() != C.TRACK_TYPE_AUDIO) continue;
                        for (int i = 0; i < group.length; i++) {
                            if (group.isTrackSelected(i)) {
                                selectedFormat = group.getTrackFormat(i);
                                break;
                            }
                        }
                        if (selectedFormat != null) break;
                    }
                }
                audioFormat = selectedFormat;
            }

            if (audioFormat != null) {
                // Priorisation MIME type
                if (!TextUtils.isEmpty(audioFormat.sampleMimeType)) {
                    audioCodecLabel = audioFormatLabel(audioFormat.sampleMimeType);
                }

                // Fallback sur codec si nécessaire
                if (TextUtils.isEmpty(audioCodecLabel) && !TextUtils.isEmpty(audioFormat.codecs)) {
                    String codecLower = audioFormat.codecs.toLowerCase(Locale.US);

                    if (codecLower.contains("ec-3") || codecLower.contains("eac3")) {
                        audioCodecLabel = "Dolby Digital+";
                    } else if (codecLower.contains("ac-3") || codecLower.contains("ac3")) {
                        audioCodecLabel = getString(R.string.validation_dolby_digital);
                    } else if (codecLower.contains("truehd")) {
                        audioCodecLabel = getString(R.string.validation_dolby_truehd);
                    } else if (codecLower.contains("dts-hd") || codecLower.contains("dtshd")) {
                        audioCodecLabel = "DTS-HD";
                    } else if (codecLower.contains("dts")) {
                        audioCodecLabel = "DTS";
                    } else if (codecLower.contains("mp4a") || codecLower.contains("aac")) {
                        audioCodecLabel = "AAC";
                    } else if (codecLower.contains("opus")) {
                        audioCodecLabel = "Opus";
                    } else if (codecLower.contains("flac")) {
                        audioCodecLabel = "FLAC";
                    } else if (codecLower.contains("vorbis")) {
                        audioCodecLabel = "Vorbis";
                    } else if (codecLower.contains("pcm") || codecLower.contains("lpcm")) {
                        audioCodecLabel = "PCM";
                    }
                }

                if (TextUtils.isEmpty(audioCodecLabel)) {
                    audioCodecLabel = "";
                }
            }
        }

        // Construction du texte (résolution • audio)
        StringBuilder sb = new StringBuilder();

        // Résolution
        if (videoWidth > 0 && videoHeight > 0) {
            sb.append(videoWidth).append(" x ").append(videoHeight);
        }

        // Audio codec
        if (!TextUtils.isEmpty(audioCodecLabel)) {
            if (sb.length() > 0) {
                // The bullet separator is added only when a resolution was already written, e.g.
                // "1920 x 1080 • AAC" or just "AAC".
                sb.append(" \u2022 ");
            }
            sb.append(audioCodecLabel);
        }

        // Mise à jour de l'UI
        if (sb.length() == 0) {
            infoBarDetail.setVisibility(View.GONE);
        } else {
            infoBarDetail.setText(sb.toString());
            infoBarDetail.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Empty title strings are treated as absent. With both titles the full format is used; with
     * only one, the matching short format; with neither, just the season/episode sequence.
     */
    public final String formatEpisodeTitle(int season, int episode, String title, String fullTitle) {
        String safeTitle = TextUtils.isEmpty(title) ? null : title;
        String safeFullTitle = TextUtils.isEmpty(fullTitle) ? null : fullTitle;
        String seasonEpisodeSequence = String.format(Locale.getDefault(), getString(R.string.episode_number_format), season, episode);

        if (safeTitle != null && safeFullTitle != null) {
            return String.format(Locale.getDefault(), getString(R.string.episode_player_title_full_format), safeTitle, seasonEpisodeSequence, safeFullTitle);
        }
        if (safeTitle != null) {
            return String.format(Locale.getDefault(), getString(R.string.episode_player_title_short_format), safeTitle, seasonEpisodeSequence);
        }
        if (safeFullTitle != null) {
            return String.format(Locale.getDefault(), getString(R.string.episode_title_with_number_format), seasonEpisodeSequence, safeFullTitle);
        }
        return seasonEpisodeSequence;
    }

    public final SharedPreferences videoCachePrefs(int id) {
        return getSharedPreferences(VIDEO_CACHE_PREF_PREFIX + keyForIndex(id), MODE_PRIVATE);
    }

    public final SharedPreferences audioCachePrefs(int id) {
        return getSharedPreferences(AUDIO_CACHE_PREF_PREFIX + keyForIndex(id), MODE_PRIVATE);
    }

    /**
     * Returns null when the id is empty or not an integer, or when either key helper returns -1.
     */
    public final SerieEntity findSerie(AppDatabase db, String id, Long seasonNumber, Long episodeNumber) {
        Integer remoteId = null;
        if (!TextUtils.isEmpty(id)) {
            try {
                remoteId = Integer.parseInt(id);
            } catch (NumberFormatException ignored) {
            }
        }
        if (remoteId == null) return null;

        long s = toSecondKey(seasonNumber);
        long e = toFirstKey(episodeNumber);
        if (s == -1 || e == -1) return null;

        return db.serieDao().findSerieById(remoteId, s, e);
    }

    /**
     * The playing episode's series (SeriesInfoRunnable 0-2, PlayerTaskRunnable 0): the one whose id is seriesKey (the
     * episode's serie_id), else the episode's seriesId, in the user's playlist the player plays. The episode's stream
     * id is not needed to find it.
     */
    public final SerieEntity findSeriesEntity(AppDatabase db, String seriesKey, Long seriesId, Long streamId) {
        String id = !TextUtils.isEmpty(seriesKey) ? seriesKey : seriesId != null ? String.valueOf(seriesId) : null;
        return findSerie(db, id, userId, playlistId);
    }

    /** The same series for the episode panel's title lookup (i_2 26); the series' title is not needed to find it. */
    public final SerieEntity findSeries(AppDatabase db, String seriesKey, Long seriesId, String seriesTitle) {
        return findSeriesEntity(db, seriesKey, seriesId, null);
    }

    /**
     * Rebuilds the current item with a new subtitle configuration, keeping the original MIME type;
     * does nothing without a player or a current URI, and logs any failure instead of throwing.
     */
    public final void rebuildMediaItem(MediaItem.SubtitleConfiguration subtitleConfig) {
        if (player == null) return;
        
        // Ne reconstruire que si on a une URI actuelle
        if (TextUtils.isEmpty(currentUri)) return;
        
        try {
            // Sauvegarder la position actuelle
            long currentPosition = player.getCurrentPosition();
            boolean wasPlaying = player.getPlayWhenReady();
            
            // Construire un nouveau MediaItem avec les sous-titres
            MediaItem newMediaItem = buildMediaItem(currentUri, currentMimeType, subtitleConfig);

            // Remplacer le MediaItem actuel et relancer
            player.setMediaItem(newMediaItem, currentPosition);
            player.prepare();
            
            // Restaurer l'état de lecture
            player.setPlayWhenReady(wasPlaying);
        } catch (Exception e) {
            Log.w(TAG, "Erreur lors du rebuild MediaItem (OpenSubtitles)", e);
        }
    }

    /**
     * Fully releases and recreates the player on the same URL, resuming near the previous position
     * with the previous play state.
     */
    public final void reloadAfterChange(String reason) {
        String targetUrl = currentUri;
        // currentUri takes priority; the intent extra "videoUrl" is used only when it is null, and
        // an empty currentUri is not replaced by the extra.
        if (targetUrl == null && getIntent() != null) {
            targetUrl = getIntent().getStringExtra("videoUrl");
        }
        
        if (targetUrl == null || targetUrl.isEmpty()) {
            Log.e("VideoPlayerActivity", "Impossible de relancer le lecteur apr\u00e8s changement " + reason + ": URL inconnue");
            return;
        }
        
        // Mémoriser la position et l'état de lecture actuels
        long resumePos = 0;
        boolean autoPlay = true;
        if (player != null) {
            try {
                resumePos = player.getCurrentPosition();
                autoPlay = player.getPlayWhenReady();
            } catch (Exception ignored) {}
        }
        
        // Indiquer qu'on change d'épisode pour ne pas afficher l'erreur
        isChangingEpisode = true;
        
        // The finally resets isChangingEpisode even if releasePlayer throws, so later real errors
        // are not suppressed; the flag only has to cover the release itself.
        try {
            // Détruire l'instance actuelle
            releasePlayer();
        } finally {
            isChangingEpisode = false;
        }
        
        // Relancer depuis la même position
        loadStream(targetUrl);
        if (player != null) {
            if (resumePos > 0) {
                // Seeking 500 ms before the saved position makes playback resume just before where
                // it stopped; Math.max keeps it from going negative, e.g. 300 ms resumes at 0.
                player.seekTo(Math.max(resumePos - 500, 0)); // petit offset
            }
            player.setPlayWhenReady(autoPlay);
        }
        startPlayback();
    }

    /**
     * Fills the info panels for the current stream. Each value comes from the live format first,
     * then from the per-track cached preferences, and falls back to "N/A" when neither has it.
     */
    public final void updateStreamInfo(int trackType) {
        if (player == null) return;

        try {
            Format videoFormat = player.getVideoFormat();
            Format audioFormat = player.getAudioFormat();

            // The formats are cached before reading prefs so the fallback values come from the
            // latest known data for this track.
            cacheTechnicalInfo(trackType, videoFormat, audioFormat);

            SharedPreferences videoPrefs = videoCachePrefs(trackType);
            SharedPreferences audioPrefs = audioCachePrefs(trackType);

            // ---------------- VIDÉO ----------------
            String videoCodec = null;
            if (videoFormat != null) {
                if (!TextUtils.isEmpty(videoFormat.codecs)) videoCodec = videoFormat.codecs;
                else if (!TextUtils.isEmpty(videoFormat.sampleMimeType)) videoCodec = videoFormat.sampleMimeType;
            }
            if (TextUtils.isEmpty(videoCodec)) videoCodec = videoPrefs.getString("codec_name", "");

            int videoWidth = (videoFormat != null && videoFormat.width != Format.NO_VALUE) ? videoFormat.width
                    : parseIntOrZero(videoPrefs.getString("width", ""));

            int videoHeight = (videoFormat != null && videoFormat.height != Format.NO_VALUE) ? videoFormat.height
                    : parseIntOrZero(videoPrefs.getString("height", ""));

            // Peak bitrate is preferred, then average bitrate, then the cached "BPS" string;
            // Format.NO_VALUE marks an unknown field.
            long videoBps = (videoFormat != null && videoFormat.bitrate != Format.NO_VALUE) ? videoFormat.bitrate :
                    (videoFormat != null && videoFormat.averageBitrate != Format.NO_VALUE ? videoFormat.averageBitrate :
                            parseLongOrZero(videoPrefs.getString("BPS", "")));

            String videoWidthStr = videoWidth > 0 ? String.valueOf(videoWidth) : videoPrefs.getString("width", "");
            String videoHeightStr = videoHeight > 0 ? String.valueOf(videoHeight) : videoPrefs.getString("height", "");
            String videoBpsStr = videoBps > 0 ? String.valueOf(videoBps) : videoPrefs.getString("BPS", "");

            String videoInfoText = getString(R.string.text_na_uppercase);
            if (!TextUtils.isEmpty(videoWidthStr) && !TextUtils.isEmpty(videoHeightStr)) {
                videoInfoText = videoWidthStr + "x" + videoHeightStr;
            }
            if (!TextUtils.isEmpty(videoBpsStr)) {
                try {
                    long bps = Long.parseLong(videoBpsStr);
                    // Bits per second become megabits with one decimal, e.g. 5400000 gives "
                    // 5.4M".
                    videoInfoText += String.format(" %.1fM", bps / 1000000.0);
                } catch (NumberFormatException ignored) {}
            }

            if (videoInfoView != null) videoInfoView.setText(videoInfoText);
            if (titleText != null) titleText.setText(!TextUtils.isEmpty(videoCodec) ? videoCodec : getString(R.string.text_na_uppercase));
            if (subtitleText != null) {
                subtitleText.setText(!TextUtils.isEmpty(videoWidthStr) && !TextUtils.isEmpty(videoHeightStr) ?
                        (videoWidthStr + "x" + videoHeightStr) : getString(R.string.text_na_uppercase));
            }

            if (channelNameView != null) {
                if (videoBps > 0) channelNameView.setText(String.format(getString(R.string.text_mbps_format), videoBps / 1000000.0));
                else if (!TextUtils.isEmpty(videoBpsStr)) {
                    try {
                        long bps = Long.parseLong(videoBpsStr);
                        channelNameView.setText(String.format(getString(R.string.text_mbps_format), bps / 1000000.0));
                    } catch (NumberFormatException ignored) {
                        channelNameView.setText(getString(R.string.text_na));
                    }
                } else channelNameView.setText(getString(R.string.text_na));
            }

            // ---------------- AUDIO ----------------
            String audioCodec = null;
            if (audioFormat != null) {
                if (!TextUtils.isEmpty(audioFormat.codecs)) audioCodec = audioFormat.codecs;
                else if (!TextUtils.isEmpty(audioFormat.sampleMimeType)) audioCodec = audioFormat.sampleMimeType;
            }
            if (TextUtils.isEmpty(audioCodec)) audioCodec = audioPrefs.getString("codec_name", "");

            int audioChannels = (audioFormat != null && audioFormat.channelCount != Format.NO_VALUE) ? audioFormat.channelCount
                    : parseIntOrZero(audioPrefs.getString("channels", ""));

            int audioSampleRate = (audioFormat != null && audioFormat.sampleRate != Format.NO_VALUE) ? audioFormat.sampleRate
                    : parseIntOrZero(audioPrefs.getString("sample_rate", ""));

            long audioBps = (audioFormat != null && audioFormat.bitrate != Format.NO_VALUE) ? audioFormat.bitrate :
                    (audioFormat != null && audioFormat.averageBitrate != Format.NO_VALUE ? audioFormat.averageBitrate :
                            parseLongOrZero(audioPrefs.getString("BPS", "")));

            String audioChannelsStr = audioChannels > 0 ? String.valueOf(audioChannels) : audioPrefs.getString("channels", "");
            String audioSampleRateStr = audioSampleRate > 0 ? String.valueOf(audioSampleRate) : audioPrefs.getString("sample_rate", "");
            String audioBpsStr = audioBps > 0 ? String.valueOf(audioBps) : audioPrefs.getString("BPS", "");

            // Infos audio au depart
            String audioInfoText = formatChannelCount(audioChannelsStr);
            if (!audioSampleRateStr.isEmpty()) {
                try {
                    int rate = Integer.parseInt(audioSampleRateStr);
                    // The sample rate is shown in kHz, e.g. 48000 gives 48.0.
                    audioInfoText += String.format(getString(R.string.text_khz_format), rate / 1000.0);
                } catch (NumberFormatException ignored) {}
            }

            if (audioInfoView != null) audioInfoView.setText(audioInfoText);

            if (audioCodecView != null) audioCodecView.setText(!TextUtils.isEmpty(audioCodec) ? audioCodec : getString(R.string.text_na_uppercase));
            if (audioChannelsView != null) audioChannelsView.setText(formatChannelCount(audioChannelsStr));
            if (audioSampleRateView != null) audioSampleRateView.setText(formatSampleRate(audioSampleRateStr));
            if (audioBitrateView != null) {
                if (!TextUtils.isEmpty(audioBpsStr)) audioBitrateView.setText(formatMbps(audioBpsStr));
                else audioBitrateView.setText(getString(R.string.text_na_uppercase));
            }

            updateInfoBar();

        } catch (Exception e) {
            Log.e(TAG, "Erreur lors de la mise \u00e0 jour des informations vid\u00e9o/audio", e);
        }
    }

    @Override
    public final ViewGroup getContainer() {
        return (ViewGroup) findViewById(android.R.id.content);
    }

    /**
     * Records that a start was requested, whether playback should resume, and the position, which
     * is C.TIME_UNSET when there is no player.
     */
    public final void saveResumeState() {
        startRequested = true;
        resumeRequested = player != null && player.getPlayWhenReady();
        savedPosition = player != null ? player.getCurrentPosition() : C.TIME_UNSET;
    }

    /**
     * Candidate subtitle languages in priority order: the user preference, then the device locale,
     * then the JVM default. Each source fails independently, and duplicates are dropped while
     * keeping the first occurrence.
     */
    public final ArrayList<String> buildSubtitleLanguages() {
        ArrayList<String> langsSet = new ArrayList<>();

        // 1. Préférence utilisateur dans PlayerSettings
        try {
            SharedPreferences sp = getSharedPreferences("PlayerPreferences", MODE_PRIVATE);
            String pref = sp.getString("pref_subtitle_default_language", null);
            String code = normalizeLanguage(pref);
            if (!TextUtils.isEmpty(code)) {
                langsSet.add(code);
            }
        } catch (Exception ignored) {}

        // 2. Langue du système
        try {
            Locale deviceLocale = getDeviceLocale();
            if (deviceLocale != null) {
                String code = normalizeLanguage(deviceLocale.getLanguage());
                if (!TextUtils.isEmpty(code)) {
                    langsSet.add(code);
                }
            }
        } catch (Exception ignored) {}
        
        // 3. Locale par défaut du JVM
        try {
            Locale fallback = Locale.getDefault();
            if (fallback != null) {
                String code = normalizeLanguage(fallback.getLanguage());
                if (!TextUtils.isEmpty(code)) {
                    langsSet.add(code);
                }
            }
        } catch (Exception ignored) {}

        // Dedup en gardant l'ordre
        ArrayList<String> finalList = new ArrayList<>();
        for (String lang : langsSet) {
            if (!finalList.contains(lang)) finalList.add(lang);
        }
        return finalList;
    }

    /**
     * Created lazily once; the initial resize mode is read from the preferences only at creation.
     */
    public final DisplayModeController displayModeController() {
        if (episodeAdapter == null) {
            episodeAdapter = new DisplayModeController(new VideoPlayerHost(this, 4));
            episodeAdapter.initialResizeMode = AppPreferences.getInstance(this).getResizeMode();
        }
        return episodeAdapter;
    }

    /**
     * Passthrough counts as available if any listed encoded format is supported. If the
     * capabilities cannot be read, the previous audioCapabilities and audioPassthroughAvailable
     * values are kept.
     */
    public final void checkAudioCapabilities() {
        AudioCapabilities caps;
        try {
            caps = AudioCapabilities.getCapabilities(VideoPlayerActivity.this);
        } catch (Exception e) {
            Log.w(TAG, "Impossible de recuperer les capacites audio", e);
            caps = null;
        }
        if (caps == null) {
            return;
        }
        
        this.audioCapabilities = caps;

        // Logique locale
        boolean passthroughAvailable = false;

        for (int encoding : trackTypes) {
            try {
                if (caps.supportsEncoding(encoding)) {
                    passthroughAvailable = true;
                    break;
                }
            } catch (Exception ignored) {}
        }

        this.audioPassthroughAvailable = passthroughAvailable;
    }

    /**
     * Gère la fin de la lecture d'un épisode.
     * Si l'autoplay est activé dans les réglages et qu'un épisode suivant existe,
     * celui-ci est lancé automatiquement ; sinon rien n'est fait.
     */
    public final void handleEpisodeEnded() {
        // Réinitialiser la position si l'épisode est terminé
        pendingAutoplayMs = 0;

        // Toujours vérifier l'état actuel de l'autoplay
        boolean autoplayEnabled = AppPreferences.getInstance(VideoPlayerActivity.this).isAutoplayEnabled();
        boolean hasNext = hasNextEpisode();
        Log.d(TAG, "handleEpisodeEnded v\u00e9rifie: autoplay=" + autoplayEnabled + ", hasNext=" + hasNext);
        
        // Uniquement si l'autoplay est activé et qu'il y a un épisode suivant
        if (!autoplayEnabled || !hasNext) {
            return;
        }

        // Mémoriser la position et la durée à la fin de l'épisode
        if (player != null) {
            long currentPosition = player.getCurrentPosition();
            long duration = player.getDuration();
            // The end position and duration are kept only when both are positive; otherwise both
            // are set to C.TIME_UNSET.
            if (currentPosition > 0 && duration > 0) {
                endedPosition = currentPosition;
                endedDuration = duration;
            } else {
                endedPosition = C.TIME_UNSET;
                endedDuration = C.TIME_UNSET;
            }
        }

        // Indicateur pour l'autoplay
        autoSubtitlesEnabled = true;
        System.currentTimeMillis();
        Log.d(TAG, "Gestion de la fin d'\u00e9pisode - AUTOPLAY D\u00c9CLENCH\u00c9");
        
        runOnUiThread(new PlayerTaskRunnable(this, 6));

        try {
            if (currentEpisode != null) {
                // This line runs only when currentEpisode is set; the player is not null-checked
                // here, so a missing player sends control to the catch below.
                player.getDuration();
                String remoteId = currentEpisode.remoteId;
                backgroundExecutor.execute(new PlayerTask(this, remoteId, 3));
            }
            
            // Aller à l'épisode suivant
            EpisodeEntity nextEpisode = findNextEpisode();

            if (nextEpisode != null) {
                // Clearing lastWatchedAt makes the next episode count as unwatched, so it starts
                // from the beginning.
                nextEpisode.lastWatchedAt = 0;

                // Arrêter proprement la vidéo actuelle avant de charger la nouvelle
                if (player != null) {
                    // Stopping and clearing items before the delayed navigation keeps the old
                    // stream from playing or ending again during the delay.
                    player.stop();
                    player.clearMediaItems();
                }

                handler.postDelayed(new EpisodeNavigationTask(this, nextEpisode, 0), 1000); // Petit délai de 1s pour stabilité
            } else {
                Log.e(TAG, "Autoplay: \u00e9pisode suivant introuvable malgr\u00e9 hasNextEpisode() = true");
                // autoSubtitlesEnabled doubles as the autoplay-in-progress flag, so it is cleared
                // on every failure path.
                autoSubtitlesEnabled = false;
                Toast.makeText(this, getString(R.string.toast_erreur_impossible_de_trouver_lpisode_suivant), Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            autoSubtitlesEnabled = false;
            // Afficher une notification toast
            AppHelpers.showPlayerToast(
                    this,
                    R.string.toast_erreur_lors_du_passage_a_lepisode_suivant,
                    VideoPlayerActivity.this,
                    0
            );
        }
    }

    /**
     * Replaces the current item with a copy carrying fresh media id and metadata; the stream
     * itself is not reloaded. Does nothing when there is no current item.
     */
    public final void refreshMediaMetadata() {
        if (player == null) {
            return;
        }

        try {
            int currentIndex = player.getCurrentMediaItemIndex();
            MediaItem currentItem = player.getCurrentMediaItem();

            if (currentIndex < 0 || currentItem == null) {
                return;
            }

            MediaItem updatedItem = currentItem.buildUpon()
                    .setMediaId(getPlaybackKey())
                    .setMediaMetadata(buildMediaMetadata())
                    .build();

            player.replaceMediaItem(currentIndex, updatedItem);
        } catch (Exception e) {
            Log.w(TAG, "Unable to refresh VOD MediaSession metadata", e);
        }
    }
    public boolean preferSoftwareVideoDecoders;
    public PlayerTaskRunnable playerTask;
    public TextView videoInfoText;
    public String currentSubSourceId;
    public volatile List subtitleLanguages;
    public boolean autoEnableSubtitles;
    public boolean autoplayPending;

    public final String keyForIndex(int idx) {
        return buildPrefKey(String.valueOf(idx));
    }

    /**
     * Dispatches a subtitle menu row by trackIndex: 1 turns subtitles off, 2 selects an embedded
     * track, 3 opens the appearance dialog, 4 toggles OpenSubtitles, 5 opens its settings, 6 picks
     * its language and 7 adjusts the timing offset. Rows whose type is not 3 or that have no
     * detail are ignored.
     */
    public final void handleSubtitleAction(RowItem item) {
        TrackInfo detail;
        if (item != null && item.type == 3 && (detail = item.detail) != null) {
            int sid = detail.trackIndex;
            if (sid == 1) {
                dismissDialog();
                if (trackSelector != null) {
                    if (player != null) {
                        // Track type 3 is text in media3, so this removes any text override and
                        // turns text tracks off. When a player exists, its own parameters are
                        // changed rather than the selector's, so both paths end with subtitles
                        // off.
                        TrackSelectionParameters params = player.getTrackSelectionParameters().buildUpon().clearOverridesOfType(3).setTrackTypeDisabled(3, true).build();
                        player.setTrackSelectionParameters(params);
                    } else {
                        DefaultTrackSelector.Parameters.Builder builder = trackSelector.getParameters().buildUpon();
                        builder.setTrackTypeDisabled(3, true);
                        trackSelector.setParameters(builder.build());
                    }
                    AppHelpers.showPlayerToast(this, R.string.toast_subtitles_disabled, this, 0);
                    // A positive currentIndex takes priority as the per-item key. Otherwise
                    // episodeId is used, and nothing is saved when both are missing.
                    String prefKey = (currentIndex > 0 ? String.valueOf(currentIndex) : episodeId);
                    if (prefKey != null) {
                        saveSubtitleTrackPreference(null, prefKey);
                    }
                    // Turning subtitles off here also clears the global default, so later videos
                    // do not turn subtitles back on by themselves.
                    getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit().putBoolean("subtitles_enabled_default", false).apply();
                }
                return;
            }
            if (sid == 4) {
                dismissDialog();
                if (!isOpenSubtitlesEnabled()) {
                    // The string checked is a literal, so which branch runs is fixed by that
                    // constant and not by any stored setting.
                    if (TextUtils.isEmpty("YOUR_OPENSUBTITLES_API_KEY")) {
                        AppHelpers.showPlayerToast(this, R.string.opensubtitles_api_key_missing, this, 0);
                    } else {
                        AppUtils.showFeatureDialog(this, getString(R.string.opensubtitles_feature_name), new ChannelHistoryManager((Object) this, 19));
                    }
                } else {
                    // Turning the feature off also drops the selected external subtitle, so no
                    // stale id, label or configuration stays attached to playback.
                    saveOpenSubtitlesEnabled(false);
                    selectedSubtitleLabel = null;
                    selectedSubtitleId = null;
                    subtitleConfig = null;
                    rebuildMediaItem(null);
                    Toast.makeText(this, getString(R.string.opensubtitles_disabled), Toast.LENGTH_SHORT).show();
                }
                return;
            }
            if (sid == 5) {
                dismissDialog();
                try {
                    // The flag is set before startActivity so the pause caused by opening settings
                    // is seen as deliberate. It is reset if the launch throws, because then the
                    // activity never leaves the foreground.
                    backgrounded = true;
                    Intent si = new Intent(this, SettingsActivity.class);
                    si.putExtra("extra_open_subtitles_settings", true);
                    startActivity(si);
                    return;
                } catch (Exception e) {
                    backgrounded = false;
                    return;
                }
            }
            if (sid == 6) {
                dismissDialog();
                // Every branch below checks this before building a dialog, because showing a
                // window on a finishing or destroyed activity throws.
                if (isFinishing() || isDestroyed()) {
                } else if (!isOpenSubtitlesEnabled()) {
                    scheduleDelayedAction();
                } else {
                    List<OpenSubtitlesLanguage> subEntries;
                    if (this.subtitleLanguages != null) {
                        subEntries = this.subtitleLanguages;
                    } else {
                        subEntries = Collections.emptyList();
                    }
                    // An empty or missing language list starts a fetch and returns without a
                    // dialog. scheduleDelayedAction then handles the retry while the fetch runs.
                    if (subEntries.isEmpty()) {
                        ensureSubtitleLanguages();
                        Toast.makeText(this, getString(R.string.opensubtitles_loading_languages), Toast.LENGTH_SHORT).show();
                        scheduleDelayedAction();
                        return;
                    }
                    // Première entrée : détection automatique de la langue
                    ArrayList<String> labels = new ArrayList<>(subEntries.size() + 1);
                    labels.add(getString(R.string.opensubtitles_language_auto));
                    for (OpenSubtitlesLanguage subEntry : subEntries) {
                        // Format: "Language (code)"
                        labels.add(subEntry.getName() + " (" + subEntry.getCode() + ")");
                    }
                    // Codes de langue alignés sur les libellés (null = auto)
                    ArrayList<String> values = new ArrayList<>(subEntries.size() + 1);
                    // Index 0 pairs the "auto" label with a null code, so labels and values must
                    // stay the same length and in the same order. With 3 languages both lists have
                    // 4 entries.
                    values.add(null);
                    for (OpenSubtitlesLanguage subEntry : subEntries) {
                        values.add(subEntry.getCode());
                    }
                    Dialog dialog = new AlertBuilder(this, R.style.AlertDialogTheme)
                            .setTitle(getString(R.string.opensubtitles_choose_language))
                            .setItems((CharSequence[]) labels.toArray(new String[0]), new TrackSelectionListener(this, values, 0))
                            .setNegativeButton(android.R.string.cancel, null)
                            .create();
                    dialog.setOnDismissListener(new VideoPlayerDismissListener(this, 5));
                    // The check is repeated here because the activity may have started finishing
                    // while the dialog was being built.
                    if (!isFinishing() && !isDestroyed()) {
                        dialog.show();
                    }
                    return;
                }
                return;
            }
            if (sid == 7) {
                dismissDialog();
                if (isFinishing() || isDestroyed()) {
                } else {
                    // Ajuster le délai de sous-titres avec dialog
                    View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_subtitle_offset, null);
                    
                    TextView valueText = contentView.findViewById(R.id.textSubtitleOffsetValue);
                    Button decreaseButton = contentView.findViewById(R.id.btnSubtitleOffsetDecrease);
                    Button resetButton = contentView.findViewById(R.id.btnSubtitleOffsetReset);
                    Button increaseButton = contentView.findViewById(R.id.btnSubtitleOffsetIncrease);
                    Button okButton = contentView.findViewById(R.id.btnSubtitleOffsetOk);
                    
                    final String key = getSubtitleOffsetKey();
                    // Tableau à un élément : l'offset est modifié depuis les listeners
                    final long[] offsetHolder = {getSubtitleOffset(key)};
                    
                    valueText.setText(formatSubtitleOffset(offsetHolder[0]));
                    
                    decreaseButton.setOnClickListener(new SeekClickListener(this, offsetHolder, valueText, 0));
                    increaseButton.setOnClickListener(new SeekClickListener(this, offsetHolder, valueText, 1));
                    resetButton.setOnClickListener(new SeekClickListener(this, offsetHolder, valueText, 2));
                    
                    // Create the dialog
                    Dialog dialog = new AlertBuilder(this, R.style.TransparentDialogTheme).setView(contentView).create();
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setOnDismissListener(new VideoPlayerDismissListener(this, 2));
                    
                    // Button listeners
                    okButton.setOnClickListener(new EpgActionClickListener(5, this, key, offsetHolder, dialog));
                    
                    // These explicit focus links keep D-pad left and right moving through
                    // decrease, reset, increase and OK in that order.
                    decreaseButton.setNextFocusRightId(R.id.btnSubtitleOffsetReset);
                    resetButton.setNextFocusLeftId(R.id.btnSubtitleOffsetDecrease);
                    resetButton.setNextFocusRightId(R.id.btnSubtitleOffsetIncrease);
                    increaseButton.setNextFocusLeftId(R.id.btnSubtitleOffsetReset);
                    increaseButton.setNextFocusRightId(R.id.btnSubtitleOffsetOk);
                    okButton.setNextFocusLeftId(R.id.btnSubtitleOffsetIncrease);
                    
                    if (!isFinishing() && !isDestroyed()) {
                        dialog.show();
                    }
                    return;
                }
                return;
            }
            if (sid == 3) {
                dismissDialog();
                if (isFinishing() || isDestroyed()) {
                } else {
                    View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_subtitle_appearance, null);
                    TextView previewText = contentView.findViewById(R.id.subtitleAppearancePreview);
                    RecyclerView sizeRecycler = contentView.findViewById(R.id.subtitleSizeRecycler);
                    RecyclerView fontRecycler = contentView.findViewById(R.id.subtitleFontRecycler);
                    RecyclerView backgroundRecycler = contentView.findViewById(R.id.subtitleBackgroundRecycler);
                    RecyclerView textColorRecycler = contentView.findViewById(R.id.subtitleColorRecycler);
                    
                    // Each one-element array is shared by all four PlayerOverlayState listeners. A
                    // change in one list can then restyle the preview using the current value of
                    // every setting.
                    int[] fontSizeRef = new int[1];
                    int[] fontFamilyRef = new int[1];
                    int[] textColorRef = new int[1];
                    int[] backgroundRef = new int[1];
                    
                    SharedPreferences prefs = getSharedPreferences("PlayerPreferences", Context.MODE_PRIVATE);
                    // A missing preference reads as 0, which is the "system" choice in each option
                    // list below.
                    fontSizeRef[0] = prefs.getInt("pref_subtitle_size", 0);
                    backgroundRef[0] = prefs.getInt("pref_subtitle_background", 0);
                    textColorRef[0] = prefs.getInt("pref_subtitle_text_color", 0);
                    fontFamilyRef[0] = prefs.getInt("pref_subtitle_font", 0);
                    
                    applySubtitleStyle(previewText, fontSizeRef[0], backgroundRef[0], textColorRef[0], fontFamilyRef[0]);
                    
                    // Setup Size Options
                    ArrayList<IntPair> sizeOptions = new ArrayList<>();
                    // The first number in each IntPair is the value stored in preferences, so
                    // these numbers must not be renumbered without migrating saved values.
                    sizeOptions.add(new IntPair(0, R.string.subtitle_size_system));
                    sizeOptions.add(new IntPair(1, R.string.subtitle_size_small));
                    sizeOptions.add(new IntPair(2, R.string.subtitle_size_medium));
                    sizeOptions.add(new IntPair(3, R.string.subtitle_size_large));
                    configureRecyclerView(sizeRecycler, sizeOptions, fontSizeRef[0], new PlayerOverlayState(this, fontSizeRef, previewText, backgroundRef, textColorRef, fontFamilyRef, 0));
                    
                    ArrayList<IntPair> fontOptions = new ArrayList<>();
                    fontOptions.add(new IntPair(0, R.string.subtitle_font_system));
                    fontOptions.add(new IntPair(1, R.string.subtitle_font_sans));
                    fontOptions.add(new IntPair(2, R.string.subtitle_font_serif));
                    fontOptions.add(new IntPair(3, R.string.subtitle_font_mono));
                    fontOptions.add(new IntPair(4, R.string.subtitle_font_sans_medium));
                    fontOptions.add(new IntPair(5, R.string.subtitle_font_sans_condensed));
                    fontOptions.add(new IntPair(6, R.string.subtitle_font_sans_light));
                    configureRecyclerView(fontRecycler, fontOptions, fontFamilyRef[0], new PlayerOverlayState(this, fontFamilyRef, previewText, fontSizeRef, backgroundRef, textColorRef, 1));
                    
                    ArrayList<IntPair> bgOptions = new ArrayList<>();
                    bgOptions.add(new IntPair(0, R.string.subtitle_background_system));
                    bgOptions.add(new IntPair(1, R.string.subtitle_background_transparent));
                    bgOptions.add(new IntPair(2, R.string.subtitle_background_translucent));
                    bgOptions.add(new IntPair(3, R.string.subtitle_background_opaque));
                    configureRecyclerView(backgroundRecycler, bgOptions, backgroundRef[0], new PlayerOverlayState(this, backgroundRef, previewText, fontSizeRef, textColorRef, fontFamilyRef, 2));
                    
                    // Setup Color Options with actual values
                    StickyFocusLinearLayoutManager colorLayoutManager = new StickyFocusLinearLayoutManager();
                    // Sticky focus is turned off for the colour row only. The other three lists
                    // get their layout from setupRecyclerView.
                    colorLayoutManager.stickyEnabled = false;
                    colorLayoutManager.setEdgeCount(0);
                    colorLayoutManager.setAnchorFraction(0.0f);
                    textColorRecycler.setLayoutManager(colorLayoutManager);
                    textColorRecycler.setHasFixedSize(true);
                    textColorRecycler.setNestedScrollingEnabled(false);
                    
                    // The colour list is built once and reused across dialogs. Its first number is
                    // the stored preference value and the last is the colour applied, with 0
                    // taking CaptionStyleCompat's default foreground.
                    if (this.subtitleColors == null || this.subtitleColors.isEmpty()) {
                        this.subtitleColors = new ArrayList<>();
                        int defaultColor = CaptionStyleCompat.DEFAULT.foregroundColor;
                        this.subtitleColors.add(new SubtitleColorOption(0, R.string.subtitle_color_system, defaultColor));
                        this.subtitleColors.add(new SubtitleColorOption(1, R.string.subtitle_color_white, Color.WHITE));
                        this.subtitleColors.add(new SubtitleColorOption(2, R.string.subtitle_color_yellow, Color.parseColor("#FFF59D")));
                        this.subtitleColors.add(new SubtitleColorOption(3, R.string.subtitle_color_orange, Color.parseColor("#FFCC80")));
                        this.subtitleColors.add(new SubtitleColorOption(4, R.string.subtitle_color_green, Color.parseColor("#C5E1A5")));
                        this.subtitleColors.add(new SubtitleColorOption(5, R.string.subtitle_color_cyan, Color.parseColor("#80DEEA")));
                    }

                    ArrayList colorOptionsRow = this.subtitleColors;
                    PlayerOverlayState colorListener = new PlayerOverlayState(this, textColorRef, previewText, fontSizeRef, backgroundRef, fontFamilyRef, 3);
                    SelectionListAdapter colorOptionsAdapter = new SelectionListAdapter(colorOptionsRow, textColorRef[0], colorListener);
                    textColorRecycler.setAdapter(colorOptionsAdapter);
                    
                    Dialog dialog = new AlertBuilder(this, R.style.TransparentDialogTheme)
                            .setTitle(this.getString(R.string.subtitle_appearance_dialog_title))
                            .setView(contentView)
                            .setPositiveButton(android.R.string.ok, new SubtitleSaveListener(this, fontSizeRef, backgroundRef, textColorRef, fontFamilyRef))
                            .setNegativeButton(android.R.string.cancel, null)
                            .create();
                    
                    dialog.getWindow().setBackgroundDrawableResource(R.drawable.rounded_dialog_background);
                    
                    // On show, focus setup is tied to sizeRecycler, the first list in the dialog.
                    dialog.setOnShowListener(new DialogShowListener4(this, sizeRecycler, 6));
                    dialog.setOnDismissListener(new VideoPlayerDismissListener(this, 1));
                    
                    if (!isFinishing() && !isDestroyed()) {
                        dialog.show();
                    }
                    return;
                }
                return;
            }
            // This path needs the format and group captured when the menu was built. Tracks can
            // change after that, so the track is looked up again in the current tracks instead of
            // reusing the stored group.
            if (sid == 2 && detail.format != null && detail.group != null) {
                dismissDialog();
                Format targetFormat = detail.format;
                if (targetFormat != null && trackSelector != null && player != null) {
                    try {
                        Tracks currentTracks = player.getCurrentTracks();
                        GroupTrackRef bestMatch = findBestTrack(currentTracks, targetFormat.id, targetFormat.language, targetFormat.label, targetFormat.sampleMimeType, targetFormat.roleFlags, targetFormat.selectionFlags);
                        if (bestMatch == null) {
                            // The second lookup drops id, role flags and selection flags and
                            // matches only on language, label and MIME type. This still finds the
                            // track when ids have changed.
                            bestMatch = findBestTrack(currentTracks, null, targetFormat.language, targetFormat.label, targetFormat.sampleMimeType, null, null);
                        }
                        if (bestMatch != null) {
                            Tracks.Group group = (Tracks.Group) bestMatch.group;
                            int trackIndex = ((Integer) bestMatch.index).intValue();
                            Format fmt = group.getTrackFormat(trackIndex);
                            
                            Log.d("VideoPlayerActivity", "Activation sous-titres: " + fmt.language + " / " + fmt.label);
                            
                            // Activer les sous-titres ET sauvegarder la préférence
                            TrackSelectionOverride override = new TrackSelectionOverride(group.getMediaTrackGroup(), ImmutableList.of(Integer.valueOf(trackIndex)));
                            // Existing text overrides are cleared before one single-track override
                            // is set, so only one text track is forced at a time.
                            TrackSelectionParameters.Builder parametersBuilder = player.getTrackSelectionParameters().buildUpon().clearOverridesOfType(3).setTrackTypeDisabled(3, false).setOverrideForType(override);
                            
                            if (fmt.language != null) {
                                parametersBuilder.setPreferredTextLanguage(fmt.language);
                            } else {
                                // A null language is replaced by an empty preferred language, so a
                                // language from an earlier choice does not carry over.
                                parametersBuilder.setPreferredTextLanguage("");
                            }
                            
                            TrackSelectionParameters newParams = parametersBuilder.build();
                            player.setTrackSelectionParameters(newParams);
                            
                            // Sauvegarder la préférence globale pour les vidéos suivantes
                            getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit()
                                    .putBoolean("subtitles_enabled_default", true)
                                    .apply();
                            
                            // Sauvegarder la préférence de langue normalisée
                            String normalizedLang = normalizeLocale(fmt.language);
                            // The saved language is normalized, and the label hint is trimmed and
                            // lower-cased with Locale.ROOT. For example, " English SDH " is saved
                            // as "english sdh".
                            if (!TextUtils.isEmpty(normalizedLang)) {
                                getSharedPreferences("PlayerPreferences", Context.MODE_PRIVATE).edit()
                                        .putString("pref_subtitle_default_language", normalizedLang)
                                        .apply();
                            }
                            
                            // Sauvegarder aussi le hint de label pour une meilleure correspondance
                            String labelHint = fmt.label;
                            if (!TextUtils.isEmpty(labelHint)) {
                                getSharedPreferences("PlayerPreferences", Context.MODE_PRIVATE).edit()
                                        .putString("pref_subtitle_default_label_hint", labelHint.trim().toLowerCase(Locale.ROOT))
                                        .apply();
                            }
                            
                            // Toast
                            String langCode = fmt.language != null ? fmt.language.toUpperCase() : getString(R.string.dialog_langue_inconnue);
                            Toast.makeText(this, getString(R.string.toast_subtitles_enabled, langCode), Toast.LENGTH_SHORT).show();
                            
                            Log.d("VideoPlayerActivity", "Sous-titres activés avec succès: " + langCode);
                        } else {
                            Log.w("VideoPlayerActivity", "Piste de sous-titres non trouvée dans les pistes actuelles");
                            Toast.makeText(this, getString(R.string.toast_subtitles_error), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception ex) {
                        Log.e("VideoPlayerActivity", "Erreur lors de l'activation des sous-titres", ex);
                        AppHelpers.showPlayerToast(this, R.string.toast_subtitles_error, this, 0);
                    }
                }
                // This save runs whether or not the track was actually applied above, including
                // after an exception.
                String prefKey = (currentIndex > 0 ? String.valueOf(currentIndex) : episodeId);
                if (prefKey != null) {
                    saveSubtitleTrackPreference(detail.format, prefKey);
                }
            }
        }
    }

    // Charge les préférences de fallback vers les décodeurs logiciels (VOD)
    public final void loadSoftwareDecoderPrefs() {
        AppPreferences prefs = AppPreferences.getInstance(this);
        preferSoftwareAudioDecoders = ((SharedPreferences) prefs.preferences).getBoolean("prefer_software_audio_decoders_vod", false);
        preferSoftwareVideoDecoders = ((SharedPreferences) prefs.preferences).getBoolean("prefer_software_video_decoders_vod", false);
    }

    /**
     * Construit la clé préfixée par série+saison.
     * Ex: serieId=42, season=2, suffix="A-7" → "42_2_A-7"
     */
    public final String buildPrefKey(String suffix) {
        // A result of -1 from either resolver means it is unknown. The key is then just the
        // suffix, with no series or season prefix.
        long seriesId = resolveSeriesId(null);
        long season   = resolveSeasonNumber(null);
        return seriesId != -1L && season != -1L
                ? new StringBuilder().append(seriesId).append("_").append(season).append("_").append(suffix).toString()
                : suffix;
    }

    /**
     * True if the current season has an episode with a higher number, or if any later season has
     * at least one episode. The season keys are sorted, but any later non-empty season is enough.
     */
    public final boolean hasNextEpisode2() {
        if (episode != null) {
            Map map = this.episodesBySeason;
            if (map != null && !map.isEmpty()) {
                int currentSeason = episode.seasonNumber;
                int episodeNumber = episode.episodeNumber;

                // Find current season and next episodes
                List seriesEpisodes = (List) this.episodesBySeason.get(currentSeason);
                if (seriesEpisodes != null && !seriesEpisodes.isEmpty()) {
                    for (EpisodeEntity candidate : (List<EpisodeEntity>) seriesEpisodes) {
                        if (candidate.episodeNumber > episodeNumber) {
                            return true;
                        }
                    }
                }

                // Check next seasons
                ArrayList<Integer> seasonNumbers = new ArrayList<Integer>(this.episodesBySeason.keySet());
                Collections.sort(seasonNumbers);
                for (Integer nextSeason : seasonNumbers) {
                    if (nextSeason.intValue() > currentSeason) {
                        List nextSeasonEpisodes = (List) this.episodesBySeason.get(nextSeason);
                        if (nextSeasonEpisodes != null && !nextSeasonEpisodes.isEmpty()) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    public final void updateVideoInfo() {
        if (this.videoInfoText == null) {
            return;
        }
        // The resolution label is cached after the first lookup, and the player's video size is
        // read only while no label is stored.
        if (TextUtils.isEmpty(this.videoSizeInfo)) {
            if (this.player != null) {
                this.videoSizeInfo = getResolutionLabel(this.player.getVideoSize());
            }
        }

        String displaySize = formatQualityLabel(this.videoSizeInfo);
        if (TextUtils.isEmpty(displaySize)) {
            // Cache si pas d'infos
            this.videoInfoText.setVisibility(View.GONE);
            return;
        }
        this.videoInfoText.setText(displaySize);
        this.videoInfoText.setVisibility(View.VISIBLE);
        // Ensure Top Info Bar is visible
        View infoBarTop = findViewById(R.id.infoBarTop);
        if (infoBarTop != null) {
            infoBarTop.setVisibility(View.VISIBLE);
        }
    }

    public final DefaultLoadControl createLoadControl() {
        // VOD buffer settings are read from the "vod" entry of IPTVPrefs. The log shows min and
        // max in whole seconds, so for example 15500 ms is logged as 15s.
        NetworkTimeouts config = AppUtils.loadBufferConfig(getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE), "vod");
        int minBufferMs = config.minBufferMs;
        int minBufferSec = minBufferMs / 1000;
        int maxBufferMs = config.maxBufferMs;
        int maxBufferSec = maxBufferMs / 1000;
        StringBuilder builder = new StringBuilder("LoadControl VOD: playback=");
        int playbackBufferMs = config.playbackBufferMs;
        builder.append(playbackBufferMs).append("ms, min=").append(minBufferSec).append("s, max=");
        StringBuilder builder1 = builder.append(maxBufferSec).append("s, rebuffer=");
        int rebufferMs = config.rebufferMs;
        Log.d("VideoPlayerActivity", builder1.append(rebufferMs).append("ms").toString());
        return new DefaultLoadControl.Builder()
                .setBufferDurationsMs(minBufferMs, maxBufferMs, playbackBufferMs, rebufferMs)
                .setAllocator(new DefaultAllocator(true, 65536, 96))
                .setBackBuffer(0, false)
                .setPrioritizeTimeOverSizeThresholds(true)
                .build();
    }

    public final boolean hasPreviousEpisode() {
        if (episode == null) return false;
        Map map = this.episodesBySeason;
        if (map == null) return false;
        int currentSeason = episode.seasonNumber;
        int episodeNumber = episode.episodeNumber;
        
        // Find current season and previous episodes
        List seriesEpisodes = (List) map.get(currentSeason);
        if (seriesEpisodes != null) {
            for (EpisodeEntity candidate : (List<EpisodeEntity>) seriesEpisodes) {
                if (candidate.episodeNumber < episodeNumber) return true;
            }
        }
        
        // Check previous seasons
        for (Integer season : (Set<Integer>) this.episodesBySeason.keySet()) {
            if (season.intValue() < currentSeason) return true;
        }
        return false;
    }

    public final void releaseMediaSession() {
        MediaSession current = this.mediaSession;
        if (current == null) {
            return;
        }
        try {
            current.release();
        } catch (Exception e) {
            Log.w("VideoPlayerActivity", "Unable to release VOD MediaSession", e);
        } finally {
            // The field is cleared even if release throws, so a later call never releases the same
            // session twice.
            this.mediaSession = null;
        }
    }  // entrée depuis la droite
    public Animation fadeAnimation2;

    public int audioTrackIndex2;
    public boolean isOverlayVisible = false;   // préférence "passthrough activé"
    public boolean audioFallbackTried;
    public boolean relatedLoaded;

    @Override
    public final void onBackPressed() {
        Log.d("VideoPlayerActivity", "[BackPress] onBackPressed appelé. États : isRelatedVisible=" + relatedShown + ", isInfoVisible=" + infoVisible + ", isControlsVisible=" + controlsShown);

        // 1. L'overlay premium est-il affiché ?
        if (AppUtils.isViewReady()) {
            Log.d("VideoPlayerActivity", "[BackPress] Overlay premium affiché, fermeture de l'overlay");
            AppUtils.closePremiumOverlay();
            return;
        }
        
        // Le dialogue premium est-il affiché ?
        if (AppUtils.isDialogShowing()) {
            Log.d("VideoPlayerActivity", "[BackPress] Dialogue premium affiché, fermeture du dialogue");
            AppUtils.dismissCurrentDialog();
            return; // Interrompre l'action
        }

        // 2. Le panneau d'informations est-il visible ?
        if (infoVisible) {
            // Séries et films ont chacun leur propre fermeture du synopsis
            if (isSeries) hideFilmInfoPanel(); else dismissFilmInfoPanel();
            return;
        }
        
        // 3. Le panneau latéral est-il visible ?
        if (relatedShown) {
            Log.d("VideoPlayerActivity", "[BackPress] Panneau droit visible, tentative de fermeture.");
            hideRelatedContentPanel();
            return;
        }
        
        // 4. Les contrôles du lecteur sont-ils visibles ?
        if (controlsShown) {
            hideControls();
            return;
        }
        
        // 5. Aucun menu n'est ouvert, on quitte l'activité.
        savePlaybackProgressAndFinish(); 
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setBackgroundDrawableResource(android.R.color.black);

        // Initialisation du WakeLock pour garder l'écran allumé pendant la lecture
        try {
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // If getSystemService returns null or throws, wakeLock stays null and every later use
            // must check for null.
            if (powerManager != null) {
                wakeLock = powerManager.newWakeLock(
                    PowerManager.SCREEN_DIM_WAKE_LOCK | 
                    PowerManager.ACQUIRE_CAUSES_WAKEUP, 
                    "VideoPlayer:KeepScreenOn"
                );
                // With reference counting off, a single release() frees the lock however many
                // times it was acquired.
                wakeLock.setReferenceCounted(false); // Pas de comptage de références
            }
        } catch (Exception e) {
            Log.w("VideoPlayerActivity", "Impossible d'initialiser le WakeLock", e);
        }

        setContentView(R.layout.activity_video_player);
        applyFrameRateMatching();

        // --- Détection HDR via Display.HdrCapabilities ---
        boolean hdrCapable = false;
        // Any failure while querying display HDR support is swallowed, leaving hdrSupported false.
        try {
            Display disp = getWindowManager().getDefaultDisplay();
            if (disp != null) {
                Display.HdrCapabilities caps = disp.getHdrCapabilities();
                if (caps != null) {
                    // Considère HDR si l'appareil supporte au moins un type HDR (HDR10, HDR10+, DolbyVision, HLG)
                    int[] types = caps.getSupportedHdrTypes();
                    // The device counts as HDR-capable when it reports at least one HDR type. A
                    // null or empty array means no HDR.
                    hdrCapable = (types != null && types.length > 0);
                }
            }
        } catch (Throwable ignored) { }
        hdrSupported = hdrCapable;

        audioTrackIndex2 = 0;

        // Préférences audio
        initAudioPreferences();
        // Préférences de décodeur logiciel
        loadSoftwareDecoderPrefs();
        // Passthrough désactivé s'il n'est pas disponible sur l'appareil
        audioPassthroughEnabled = ((SharedPreferences) AppPreferences.getInstance(this).prefs).getBoolean("audio_passthrough_enabled", false);
        // A saved passthrough preference is cleared, both in storage and in memory, when audio
        // capabilities are known and passthrough is unavailable. If the capabilities are null, the
        // preference is kept.
        if (audioPassthroughEnabled && audioCapabilities != null && !audioPassthroughAvailable) {
            AppPreferences.getInstance(this).setAudioPassthroughEnabled(false);
            audioPassthroughEnabled = false;
        }
        audioPassthrough = false;
        audioFallbackPcm = false;
        audioFallbackTried = false;
        refreshAudioState();

        // Views
        playerView = findViewById(R.id.player_view);
        if (playerView != null) {
            subtitleView = playerView.getSubtitleView();
            setupSubtitleView();

            // mode de redimensionnement persistant (Média3)
            if (playerView != null) {
                SharedPreferences ar = getSharedPreferences("PlayerPreferences", MODE_PRIVATE);
                int mode = ar.getInt("global_resize_mode", 0); // AspectRatioFrameLayout.*
                // A stored resize mode outside the five AspectRatioFrameLayout constants falls
                // back to FIT, so a corrupt or outdated preference cannot reach setResizeMode.
                if (!(mode == AspectRatioFrameLayout.RESIZE_MODE_FIT ||
                        mode == AspectRatioFrameLayout.RESIZE_MODE_ZOOM || mode == AspectRatioFrameLayout.RESIZE_MODE_FILL ||
                        mode == AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH ||
                        mode == AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT)) {
                    mode = AspectRatioFrameLayout.RESIZE_MODE_FIT;
                }
                playerView.setResizeMode(mode);
            }
        }

        titleView = findViewById(R.id.tvFilmName);
        dateTimeView = findViewById(R.id.tvDateTime);
        clockView = findViewById(R.id.tvClockOverlay);

        episodeTitleView = findViewById(R.id.tvQualityIndicator);
        loadingView = findViewById(R.id.loading_progress_bar);
        advancedSettingsPanel = findViewById(R.id.advanced_settings_panel);

        videoInfoView = findViewById(R.id.tvVideoInfo);
        audioInfoView = findViewById(R.id.tvAudioInfo);

        // UI détails compact
        titleText = findViewById(R.id.tvVideoCodec);
        subtitleText = findViewById(R.id.tvVideoResolution);
        channelNameView = findViewById(R.id.tvVideoBitrate);

        audioCodecView = findViewById(R.id.tvAudioCodec);
        audioChannelsView = findViewById(R.id.tvAudioChannels);
        audioSampleRateView = findViewById(R.id.tvAudioSampleRate);
        audioBitrateView = findViewById(R.id.tvAudioBitrate);

        // === Boutons Média3 dans la control bar ===
        View controllerRoot = playerView.findViewById(androidx.media3.ui.R.id.exo_controller);
        if (controllerRoot != null) {
            aspectRatioButton = controllerRoot.findViewById(R.id.btnAspectRatio);
            audioButton = controllerRoot.findViewById(R.id.btnAudio);
            infoLayout = controllerRoot.findViewById(R.id.btnSpeed);
            audioSettingsButton = controllerRoot.findViewById(R.id.btnAudioSettings);
            LinearLayout infoVideoLayout = controllerRoot.findViewById(R.id.infoVideoLayout);
            LinearLayout infoAudioLayout = controllerRoot.findViewById(R.id.infoAudioLayout);
            infoBarDetail = controllerRoot.findViewById(R.id.tvPlaybackInfoPill);

            if (infoLayout != null) infoLayout.setVisibility(View.GONE);
        }
        refreshAudioState();

        initControls();

        setupControlsLayout();

       // === SeekBar Média3 ===
                View exoProgress = playerView.findViewById(androidx.media3.ui.R.id.exo_progress);
                if (exoProgress instanceof DefaultTimeBar) {
                    timeBar = (DefaultTimeBar) exoProgress;
                    // Each D-pad step on the time bar seeks by 10,000 ms.
                    timeBar.setKeyTimeIncrement(10_000);
                    timeBar.setOnKeyListener(new PlayerKeyListener(this, 0));
                } else {
                    timeBar = null;
                }
        // Redirige le focus bas de la timebar vers le bouton aspect_ratio
        if (exoProgress != null) {
            exoProgress.setNextFocusDownId(R.id.btnAspectRatio);
        }
        if (aspectRatioButton != null) {
            aspectRatioButton.setNextFocusUpId(androidx.media3.ui.R.id.exo_progress);
        }

        // Restart
        LinearLayout restartBtn = findViewById(R.id.restart_button_container);
        if (restartBtn != null) {
            restartBtn.setOnClickListener(new PlayerActionListener(this, 0));
            restartBtn.setOnFocusChangeListener(new VideoPlayerFocusListener(this, 0));
        }

        // Autoplay
        autoplayButtonContainer = findViewById(R.id.autoplay_button_container);
        autoplayIcon = findViewById(R.id.imgAutoplayIcon);
        if (autoplayButtonContainer != null && autoplayIcon != null) {
            autoplayEnabled = AppPreferences.getInstance(this).isAutoplayEnabled();
            updateAutoplayIcon();
            autoplayButtonContainer.setOnClickListener(new PlayerActionListener(this, 1));
            autoplayButtonContainer.setOnFocusChangeListener(new VideoPlayerFocusListener(this, 1));
        }

        // Panneau latéral à droite
        controlsView = findViewById(R.id.relatedContentPanel);
        relatedPanel = controlsView; // hideRelatedContentPanel slides this panel out
        relatedList = findViewById(R.id.relatedRecyclerView);
        hintText = findViewById(R.id.relatedPanelTitle);

        if (relatedList != null) {
            relatedList.setLayoutManager(new StickyFocusLinearLayoutManager());
            relatedAdapter = new RelatedContentAdapter();
            relatedAdapter.items = new ArrayList<>();
            relatedAdapter.selectedIndex = -1;
            relatedAdapter.currentItem = null;
            relatedAdapter.context = this;
            relatedAdapter.host = this;
            relatedList.setAdapter(relatedAdapter);
            relatedList.setOnKeyListener(new PlayerKeyListener(this, 1));
        }

        // Clé globale
        playerView.setOnKeyListener(new PlayerKeyListener(this, 2));
        // Clic sur le conteneur des contrôles
        View controlsContainerTap = playerView.findViewById(R.id.controls_container);
        if (controlsContainerTap != null) {
            controlsContainerTap.setOnClickListener(new PlayerActionListener(this, 6));
        }

        // === Boutons Précédent / Suivant ===
        View nextButton = playerView.findViewById(R.id.btnNextEpisode);
        if (nextButton != null) {
            nextButton.setOnClickListener(new PlayerActionListener(this, 7));
            nextButton.setOnFocusChangeListener(new VideoPlayerFocusListener(this, 8));
            nextButton.setOnKeyListener(new PlayerKeyListener(this, 3));
        }

        View prevButton = playerView.findViewById(R.id.btnPreviousEpisode);
        if (prevButton != null) {
            prevButton.setOnClickListener(new PlayerActionListener(this, 8));
            prevButton.setOnFocusChangeListener(new VideoPlayerFocusListener(this, 9));
            prevButton.setOnKeyListener(new PlayerKeyListener(this, 4));
        }
        View ffwdButton = playerView.findViewById(androidx.media3.ui.R.id.exo_ffwd);
        if (ffwdButton != null) {
            ffwdButton.setOnKeyListener(new PlayerKeyListener(this, 5));
        }

        // aspect_ratio
        View aspectRatioView = playerView.findViewById(R.id.btnAspectRatio);
        if (aspectRatioView != null) {
            aspectRatioView.setOnClickListener(new PlayerActionListener(this, 9));
            aspectRatioView.setOnFocusChangeListener(new VideoPlayerFocusListener(this, 2));
        }

        // audio
        View audioView = playerView.findViewById(R.id.btnAudio);
        if (audioView != null) {
            audioView.setOnClickListener(new PlayerActionListener(this, 2));
            audioView.setOnFocusChangeListener(new VideoPlayerFocusListener(this, 3));
        }

        // sous-titres
        View subButton = playerView.findViewById(R.id.btnSubtitles);
        if (subButton != null) {
            subButton.setOnClickListener(new PlayerActionListener(this, 3));
            subButton.setOnFocusChangeListener(new VideoPlayerFocusListener(this, 4));
        }

        // Restart focus
        View restartBtn2 = playerView.findViewById(R.id.restart_button_container);
        if (restartBtn2 != null) {
            restartBtn2.setOnFocusChangeListener(new VideoPlayerFocusListener(this, 5));
        }

        View autoplayBtn2 = playerView.findViewById(R.id.autoplay_button_container);
        if (autoplayBtn2 != null) {
            autoplayBtn2.setOnFocusChangeListener(new VideoPlayerFocusListener(this, 6));
        }

        // Infos (bouton compact)
        if (infoLayout != null) {
            View infoBtn = infoLayout;
            infoBtn.setOnClickListener(new PlayerActionListener(this, 4));
        }

        // réglages audio
        if (audioSettingsButton != null) {
            audioSettingsButton.setOnClickListener(new PlayerActionListener(this, 5));
            audioSettingsButton.setOnFocusChangeListener(new VideoPlayerFocusListener(this, 7));
        }

        disableOpenSubtitles();

        // Date/heure en haut
        if (dateTimeView != null || clockView != null) {
            if (dateTimeView != null) {
                dateTimeView.setText(buildDateTimeText());
            }
            if (clockView != null) {
                String pattern = AppUtils.getTimeFormatPattern(this);
                SimpleDateFormat fmt = new SimpleDateFormat(pattern, Locale.getDefault());
                clockView.setText(fmt.format(new java.util.Date()));
            }
            // The clock refresh is scheduled only when at least one date or clock view exists. The
            // first update comes after 60,000 ms, and until then the text set here is shown.
            handler.postDelayed(new PlayerTickTask(this, 0), 60_000);
        }

        //Récup des données locales (playlist sélectionnée)
        Intent intent = getIntent();
        userId = intent.getLongExtra("userId", -1L);
        playlistId = intent.getLongExtra("playlistId", -1L);
        String serverUrl = intent.getStringExtra("serverUrl");
        String username = intent.getStringExtra("username");
        String password = intent.getStringExtra("password");

        // A missing userId or playlistId extra defaults to -1. The activity then shows an error
        // and finishes before any later setup runs.
        if (userId == -1L || playlistId == -1L) {
            Toast.makeText(this, getString(R.string.toast_erreur_de_session_utilisateur), Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        Log.d("VideoPlayerActivity", new StringBuilder("onCreate: Session IDs - User: ").append(userId).append(", Playlist: ")
                .append(playlistId).toString());

        String streamUrl = intent.getStringExtra("videoUrl");
        TextUtils.isEmpty(streamUrl);

        prepareResumeState();

        // Animations entre panneaux
        fadeAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_in_left);
        slideOutLeftAnim = AnimationUtils.loadAnimation(this, R.anim.slide_out_left);
        fadeAnimation.setAnimationListener(new ControlsAnimationListener(this, 0));
        slideOutLeftAnim.setAnimationListener(new ControlsAnimationListener(this, 1));

        slideInRightAnim = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
        fadeAnimation2 = AnimationUtils.loadAnimation(this, R.anim.slide_out_right);
        slideInRightAnim.setAnimationListener(new ControlsAnimationListener(this, 3));
        fadeAnimation2.setAnimationListener(new ControlsAnimationListener(this, 4));
        relatedSlideOutAnim = fadeAnimation2;

        // Panneau infos
        ViewGroup root = findViewById(android.R.id.content);
        // The info panel is inflated with attachToRoot false and then added by hand, so it sits on
        // top of the content view and starts hidden.
        filmInfoPanel = LayoutInflater.from(this).inflate(R.layout.film_info_panel, root, false);
        root.addView(filmInfoPanel);
        // Récupération de la vue scrollable du synopsis
        synopsisView = filmInfoPanel.findViewById(R.id.synopsisScrollView);
        filmInfoPanel.setVisibility(View.GONE);

        // Push détails
        if (film != null) {
            bindFilmDetails();
        } else if (isSeries && episode != null) {
            bindEpisodeDetails();
        }

        // Panneau latéral initial masqué
        if (controlsView != null) {
            controlsView.setVisibility(View.GONE);
            relatedShown = false;
        }

        // database locale
        database = AppDatabase.getInstance(getApplicationContext());
        // onResume starts the intent's film or episode once the screen is shown.
        startRequested = true;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        isFinishing();
        // Nettoyage du dialogue si encore affiché
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (Exception ignored) {
            }
            dialog = null;
        }
        // Libération du WakeLock si encore détenu
        if (wakeLock != null) {
            // Releasing the lock only when it is held avoids an exception on release. It is set to
            // null afterwards so later code sees no lock.
            try {
                if (wakeLock.isHeld()) {
                    wakeLock.release();
                }
                // Réinitialiser à null pour s'assurer qu'il n'est plus utilisé
                wakeLock = null;
                Log.d("VideoPlayerActivity", "WakeLock libéré définitivement en onDestroy");
            } catch (Exception e) {
                Log.w("VideoPlayerActivity", "Erreur lors de la libération finale du WakeLock", e);
            }
        }

        // --- Persistance des positions de lecture (par vidéo) ---
        if (player != null && currentIndex != -1) {
            SharedPreferences prefs = getSharedPreferences("PlayerPreferences", MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();

            String keyP = "position_" + keyForIndex(currentIndex);
            String keyS = "timestamp_" + keyForIndex(currentIndex);

            long rawPosition = player.getCurrentPosition();
            // A negative player position is clamped to 0 so no negative resume point is stored.
            long currentPositionMs = Math.max(0L, rawPosition);
            long now = System.currentTimeMillis();

            editor.putLong(keyP, currentPositionMs);
            editor.putLong(keyS, now);
            // The position is written under two prefixes. Only "position_"/"timestamp_" pairs take
            // part in the age and count cleanup below, so "playback_position_" and "audio_track_"
            // keys are never pruned here.
            editor.putLong("playback_position_" + keyForIndex(currentIndex), currentPositionMs);
            // Langue de la piste audio sélectionnée (premier groupe audio sélectionné)
            if (trackSelector != null) {
                for (Tracks.Group group : player.getCurrentTracks().getGroups()) {
                    // Only the first audio group that is selected is looked at. The outer break
                    // ends the search even when that group gives no language.
                    if (group.getType() != 1 || !group.isSelected()) continue; // 1 = TRACK_TYPE_AUDIO
                    for (int t = 0; t < group.length; t++) {
                        if (group.isTrackSelected(t)) {
                            Format fmt = group.getTrackFormat(t);
                            if (fmt != null && fmt.language != null) {
                                editor.putString("audio_track_" + keyForIndex(currentIndex), fmt.language);
                                break;
                            }
                        }
                    }
                    break;
                }
            }

            // --- Nettoyage : on conserve 150 jours et au plus 100 positions ---
            Map<String, ?> allPrefs = prefs.getAll();
            List<PlaybackPosition> lastViews = new ArrayList<>();
            long cleanupNow = System.currentTimeMillis();
            // Entries older than 150 days are dropped: 150 × 24 × 60 × 60 × 1000 = 12,960,000,000
            // ms. The long suffix on 150L keeps the product from overflowing int arithmetic.
            long MAX_AGE_MS = 150L * 24 * 60 * 60 * 1000;
            for (String key : allPrefs.keySet()) {
                if (key.startsWith("position_")) {
                    String videoUrl = key.substring("position_".length());
                    String tsKey = "timestamp_" + videoUrl;
                    long savedPos = prefs.getLong(key, 0L);
                    long savedTime = prefs.getLong(tsKey, 0L);
                    // Garder si non trop ancien
                    if (cleanupNow - savedTime <= MAX_AGE_MS) {
                        PlaybackPosition lv = new PlaybackPosition();
                        lv.url = videoUrl;
                        lv.timestampMs = savedTime;
                        lastViews.add(lv);
                    } else {
                        // Supprimer si périmé
                        editor.remove(key).remove(tsKey);
                    }
                }
            }
            // Only when more than 100 recent entries survive is the list sorted and every entry
            // from index 100 on removed. For example, 130 entries lose the 30 that sort last.
            if (lastViews.size() > 100) {
                Collections.sort(lastViews, new androidx.media3.datasource.cache.a_2(26));
                // Removals go to the same editor as the writes above, so this save and the cleanup
                // land together in the single apply() below.
                for (int i = 100; i < lastViews.size(); i++) {
                    PlaybackPosition toRemove = lastViews.get(i);
                    editor.remove("position_" + toRemove.url);
                    editor.remove("timestamp_" + toRemove.url);
                }
            }
            editor.apply();
        }
        // --- Fin persistance ---

        handler.removeCallbacksAndMessages(null);
        mainHandler2.removeCallbacksAndMessages(null);
        cancelPendingAndRelease();

        // The general executor is only shut down, which lets queued work finish. The secondary
        // executors are interrupted with shutdownNow and set to null.
        if (backgroundExecutor != null) backgroundExecutor.shutdown();
        if (backgroundExecutor2 != null) {
            backgroundExecutor2.shutdownNow();
            backgroundExecutor2 = null;
        }
        if (backgroundExecutor3 != null) {
            backgroundExecutor3.shutdownNow();
            backgroundExecutor3 = null;
        }
        // shutdownExecutor is final and never null-checked, so any exception from it is swallowed
        // to let onDestroy complete.
        try { shutdownExecutor.shutdownNow(); } catch (Exception ignored) {}
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // PRIORITÉ : Vérifier si l'overlay premium ou le dialogue sont visibles
        
        if (AppUtils.isViewReady()) {
            StringFormatter.logWithIndex(keyCode, "onKeyDown: Overlay premium affiché, délégation au système (keyCode: ",
                    ")", "VideoPlayerActivity");
            return super.onKeyDown(keyCode, event);
        }
        
        if (AppUtils.isDialogShowing()) {
            StringFormatter.logWithIndex(keyCode, "onKeyDown: Dialogue premium affiché, délégation au système (keyCode: ",
                    ")", "VideoPlayerActivity");
            return super.onKeyDown(keyCode, event);
        }

        // While input is locked, every key goes to the default handling.
        if (isInCooldown()) return super.onKeyDown(keyCode, event);

        // Contrôles masqués : GAUCHE ouvre le panneau d'informations, DROITE le referme
        if (this.player != null && !controlsShown) {
            // Gestion de la touche GAUCHE (21) pour ouvrir le panneau latéral des détails
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                if (isSeries) {
                    AppUtils.showPremiumOverlay(this, getString(R.string.premium_side_panel_information), new SideKeyHandler(this, 19));
                } else {
                    AppUtils.showPremiumOverlay(this, getString(R.string.premium_side_panel_information), new SideKeyHandler(this, 20));
                }
                return true;
            }

            // Gestion de la touche DROITE (22) pour fermer le panneau d'informations
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                if (infoVisible) {
                    dismissFilmInfoPanel();
                    return true;
                }
                if (isSeries && filmInfoPanel.getVisibility() == View.VISIBLE) {
                    hideFilmInfoPanel();
                    return true;
                }
            }
        }

        // Any D-pad move while the controls are shown calls showControlsTemporarily.
        if (controlsShown && (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN ||
                keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)) {
            showControlsTemporarily();
        }

        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_DOWN: {
                if (controlsShown) {
                    CardView ap = advancedSettingsPanel;
                    if (ap != null && ap.getVisibility() != View.VISIBLE) {
                        View progress = playerView.findViewById(androidx.media3.ui.R.id.exo_progress);
                        if (progress != null && progress.hasFocus()) {
                            // aspectRatioButton is not null-checked here. It is null when the
                            // controller layout lacks it.
                            aspectRatioButton.requestFocus(); // focus sur boutons
                            return true; // consomme
                        }
                        // si progress n'a pas le focus -> laisser par défaut
                    }
                } else {
                    showControls();
                    return true; // consomme
                }
                break;
            }
            case KeyEvent.KEYCODE_DPAD_UP: {
                if (controlsShown) {
                    View progress = playerView.findViewById(androidx.media3.ui.R.id.exo_progress);
                    if (progress != null && !progress.hasFocus()
                            && (aspectRatioButton.hasFocus() || audioButton.hasFocus())) {
                        progress.requestFocus(); // remonter focus
                        return true; // consomme
                    }
                }
                break;
            }
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                if (!controlsShown) {
                    showControls();
                    return true;
                } else {
                    if (player != null && player.isPlaying()) showControlsTemporarily();
                    // When the controls are shown, center and enter are passed on so the focused
                    // Media3 control receives the click.
                    return super.onKeyDown(keyCode, event); // laisse Média3 piloter le bouton
                }
        }
        if (controlsShown && player != null && player.isPlaying()) showControlsTemporarily();
        return super.onKeyDown(keyCode, event);
    }

	// Marqueurs de pistes de sous-titres forcés (plusieurs langues)
	public static final String[] FORCED_SUBTITLE_MARKERS = {"forced", "forc\u00e9", "for\u00e7", "forz", "oblig", "obblig"};
	public static final HashMap STATE_CACHE = new HashMap<>();
	// Encodages audio pour le passthrough (AC3, E-AC3, E-AC3 JOC, DTS, DTS-HD, TrueHD, AC4)
	public static final int[] PASSTHROUGH_ENCODINGS = {5, 6, 18, 7, 8, 14, 17};

	public Runnable progressTask;
    public int seriesId;
	public boolean playerPrepared;
	public String afrReason;
	public TextView epgView;
	public Animation filmInfoSlideInAnim;                           // Animation slide_out_left
	public TextView epgNextView;
	public View relatedPanel;
	public Animation relatedSlideOutAnim;
	public PlayerTaskRunnable pendingTask;
	public boolean firstFrameRendered = false;
	public String tmdbId;
	public OffsetTextRenderer offsetTextRenderer;
	public boolean seekInProgress;
	public long lastSeekTime;
	public float lockedFrameRate;
	public String lockedModeKey;
	public boolean rebuildingPlayer;
	public int selectedSpeedIndex;
	public long lastProgressSaveTime;
	public boolean episodeNavigationShown;
	public long lastTickTime;
	public boolean scrubbing;
	public long scrubTargetPosition;
	public boolean filmInfoVisible;

	// === LIFECYCLE ===
	@Override
	public final void onPause() {
		super.onPause();
		isFinishing();
		resumed = false;
		// Playback state is saved only during auto-framerate recovery and only when the activity
		// was not already backgrounded.
		if (isAfrActive() && !backgrounded) {
			savePlaybackState("onPause");
		}

		// Sauvegarder la progression et l'historique dans TOUS les cas (fini ou non)
		Log.d(TAG, "onPause appelé - Sauvegarde de la progression et de l'historique");
		// Progress is saved before the history entry so both paths run even when the history
		// conditions below fail.
		savePlaybackProgressWithBroadcast();

		// Sauvegarder dans l'historique de lecture
		if (player != null && database != null && isSeries) { // Seulement pour les séries et si la DB est prête
			try {
				long currentPos = 0;
				long duration = 0;
				// Minimum watch time of one minute (60000 ms); shorter viewings leave no history
				// entry.
				long minWatchDuration = 1 * 60 * 1000;
				currentPos = player.getCurrentPosition();
				duration = player.getDuration();
				Log.d(TAG, "[HISTOIRE onPause] Pos: " + currentPos + ", Dur: " + duration + ", MinWatch: " + minWatchDuration);


				if (currentPos >= minWatchDuration) {
					String contentType = null;
					String contentId = null;
					// Watched duration is the position clamped against the duration, since the
					// position can exceed an unknown or short duration.
					long watchedDuration = clampPosition(currentPos, duration);
					boolean isFinished = isWatchedProgress(currentPos, duration);

					if (episode != null) {
						contentType = "SERIE";
						contentId = episode.getName();
					}

					Log.d(TAG, "[HISTOIRE onPause] Infos pour save: Type=" + contentType + ", ID=" + contentId + ", UserID=" + userId + ", PlaylistID=" + playlistId + ", Fini=" + isFinished);


					// userId and playlistId use -1 as "unknown"; with either unknown or no
					// episode, nothing is written.
					if (contentType != null && contentId != null && userId != -1 && playlistId != -1) {
						WatchHistoryEntity historyEntity = new WatchHistoryEntity();
						historyEntity.setUserId(userId);
						historyEntity.setPlaylistId(playlistId);
						historyEntity.setContentType(contentType);
						historyEntity.setContentId(contentId);
						historyEntity.setWatchedAt(new Date());
						historyEntity.setDurationWatched(watchedDuration);
						historyEntity.setTotalDuration(duration);
						historyEntity.setFinished(isFinished);
						historyEntity.updatedAt = System.currentTimeMillis();
						historyEntity.isDeleted = false;
						// Marked dirty so the entry is picked up by cloud sync; updatedAt orders
						// it against other copies.
						historyEntity.dirty = true;

						final String finalContentType = contentType;
						final String finalContentId = contentId;

						// The database write runs on the single background thread, keeping disk
						// work off the UI thread and history writes in order.
						backgroundExecutor.execute(new i_2(23, this, historyEntity, finalContentType, finalContentId));

					} else {
						Log.w(TAG, "[HISTOIRE onPause] Impossible d'enregistrer l'historique: informations manquantes (contentType, contentId, userId, playlistId).");
					}
				} else {
					Log.d(TAG, "[HISTOIRE onPause] Temps de visionnage insuffisant pour l'historique (< " + 60000 + "ms)");
				}
			} catch (Exception e) {
				Log.e(TAG, "[HISTOIRE onPause] Erreur générale lors de la récupération des données pour l'historique", e);
			}
		}

		// Libérer le WakeLock
		if (wakeLock != null && wakeLock.isHeld()) {
			try {
				wakeLock.release();
				Log.d(TAG, "WakeLock libéré en onPause");
			} catch (Exception e) {
				Log.w(TAG, "Erreur lors de la libération du WakeLock", e);
			}
		}

		// Backgrounded but not finishing: record the watched time and pause without releasing the
		// player.
		if (backgrounded && !isFinishing() && player != null) {
			recordPlaybackTime();
			player.setPlayWhenReady(false);
		}
	}

	@Override
	public final void onResume() {
		super.onResume();
		resumed = true;
		backgrounded = false;
		// Returning cancels the five-minute idle stop scheduled in onStop.
		if (idleStopTask != null) mainHandler2.removeCallbacks(idleStopTask);

		if (startRequested) {
			if (player == null) {
				// Si on a déjà une URI, on charge directement
                if (!TextUtils.isEmpty(currentUri)) {
                    loadStream(currentUri);
                    if (resumeTask == null) resumeTask = new PlayerTaskRunnable(this, 5);
                    // The retry counter restarts because this is a fresh load, not a retry of the
                    // previous one.
                    retryCount = 0;
                    // Removing before posting keeps at most one resume task queued.
                    mainHandler2.removeCallbacks(resumeTask);
                    mainHandler2.post(resumeTask);
                } else {
                    // Sinon on relance la recherche
                    startPlayback();
                }
			} else {
				resumeActivePlayer();
			}
		}

		restorePlayback();

		// Annuler le push cloud en attente pour la progression de lecture
		SyncManager autoPush = SyncManager.getInstance(getApplicationContext());
		SyncType source = SyncType.PLAYBACK_PROGRESS;
		synchronized (autoPush.lock) {
			// Only the playback-progress source is removed; the pending push is cancelled only
			// when no other source still waits for it, so other pending syncs keep running.
			if (autoPush.pendingChanges.remove(source)) {
				Runnable pending = autoPush.pendingPush;
				if (autoPush.pendingChanges.isEmpty() && pending != null) {
					// Only a push not yet started is cancelled.
					autoPush.cancelPendingPush();
					Log.d("CloudSyncAutoPush", "cancelPush() cancelled pending push");
				} else {
					Log.d("CloudSyncAutoPush", "cancelPush() removed source, remaining=" + autoPush.pendingChanges);
				}
			}
		}

		// Réacquérir le WakeLock si nécessaire
		if (wakeLock != null && !wakeLock.isHeld()) {
			try {
				wakeLock.acquire();
				Log.d(TAG, "WakeLock acquis pour maintenir l'écran allumé");
			} catch (Exception e) {
				Log.w(TAG, "Erreur lors de l'acquisition du WakeLock", e);
			}
		}

		if (player != null) {
			player.getPlayWhenReady();
		}

		refreshPlaybackUi();
	}

	@Override
	public final void onStop() {
		super.onStop();
		boolean realFinishing = isFinishing();
		// When the activity was marked backgrounded and is not finishing, onPause has already
		// paused the player, so the stop path is skipped to keep the player alive.
		if (backgrounded && !isFinishing()) return;
		try {
			// App fully left while not finishing: pause instead of releasing, and schedule an idle
			// stop five minutes later (300000 ms) so a quick return resumes the same player.
			if (!realFinishing && !isAppInForeground()) {
				if (player != null) {
					recordPlaybackTime();
					player.setPlayWhenReady(false);
					// The task is created once and reused so that removeCallbacks can cancel the
					// earlier post before a new delay starts.
					if (idleStopTask == null) idleStopTask = new PlayerActionTask(this, 8);
					mainHandler2.removeCallbacks(idleStopTask);
					mainHandler2.postDelayed(idleStopTask, 300000L);
				}
				return;
			}
			// While auto-framerate recovery is in progress the display mode switch can stop the
			// activity; the state is saved and the player only paused so recovery can resume it.
			if (!realFinishing && isAfrActive()) {
				savePlaybackState("onStop");
				if (player != null) {
					try {
						player.setPlayWhenReady(false);
					} catch (Exception e) {
						Log.w(TAG, "Impossible de suspendre le player pendant la récupération AFR", e);
					}
				}
				// The stored position is zeroed after the recovery state is saved, so the saved
				// AFR state is the one used on return.
				setStoredPosition(0L);
				return;
			}
			// Finishing or no other case applied: pause first, then cancel every scheduled task
			// and release the player.
			if (player != null) {
				player.setPlayWhenReady(false);
				cancelPendingAndRelease();
			}
		} catch (Exception ignore) {}
	}

	/** Met en cache les infos techniques (résolution, codec, débit, canaux) fournies par ExoPlayer. */
	public final void cacheTechnicalInfo(int infoId, Format videoFormat, Format audioFormat) {
		if (player != null && infoId > 0) {
			try {
				if (videoFormat != null) {
					SharedPreferences prefs = getVideoInfoPrefs(infoId);
					SharedPreferences.Editor editor = prefs.edit();
					boolean changed = false;
					// Each field is written only when the cached value is missing or not positive,
					// so values already cached are never overwritten; -1 from ExoPlayer means
					// unknown and is skipped.
					if (parseIntOrMinusOne(prefs.getString("width", "")) <= 0 && videoFormat.width != -1) {
						editor.putString("width", String.valueOf(videoFormat.width));
						changed = true;
					}
					if (parseIntOrMinusOne(prefs.getString("height", "")) <= 0 && videoFormat.height != -1) {
						editor.putString("height", String.valueOf(videoFormat.height));
						changed = true;
					}
					if (TextUtils.isEmpty(prefs.getString("codec_name", ""))) {
						// Codec string preferred; the sample MIME type is the fallback when no
						// codec string is given.
						String codec = !TextUtils.isEmpty(videoFormat.codecs) ? videoFormat.codecs : videoFormat.sampleMimeType;
						if (!TextUtils.isEmpty(codec)) {
							editor.putString("codec_name", codec);
							changed = true;
						}
					}
					long cachedBps = parseLongOrMinusOne(prefs.getString("BPS", ""));
					// Peak bitrate first, average bitrate when the peak is unknown (-1).
					long bps = videoFormat.bitrate != -1 ? videoFormat.bitrate : videoFormat.averageBitrate;
					if (cachedBps <= 0L && bps > 0L) {
						editor.putString("BPS", String.valueOf(bps));
						changed = true;
					}
					// apply() runs only when something changed, avoiding needless preference
					// writes.
					if (changed) {
						editor.apply();
					}
				}
				if (audioFormat != null) {
					SharedPreferences prefs = getAudioInfoPrefs(infoId);
					SharedPreferences.Editor editor = prefs.edit();
					boolean changed = false;
					if (parseIntOrMinusOne(prefs.getString("channels", "")) <= 0 && audioFormat.channelCount != -1) {
						editor.putString("channels", String.valueOf(audioFormat.channelCount));
						changed = true;
					}
					if (parseIntOrMinusOne(prefs.getString("sample_rate", "")) <= 0 && audioFormat.sampleRate != -1) {
						editor.putString("sample_rate", String.valueOf(audioFormat.sampleRate));
						changed = true;
					}
					if (TextUtils.isEmpty(prefs.getString("codec_name", ""))) {
						String codec = !TextUtils.isEmpty(audioFormat.codecs) ? audioFormat.codecs : audioFormat.sampleMimeType;
						if (!TextUtils.isEmpty(codec)) {
							editor.putString("codec_name", codec);
							changed = true;
						}
					}
					long cachedBps = parseLongOrMinusOne(prefs.getString("BPS", ""));
					long bps = audioFormat.bitrate == -1 ? audioFormat.averageBitrate : audioFormat.bitrate;
					if (cachedBps <= 0L && bps > 0L) {
						editor.putString("BPS", String.valueOf(bps));
						changed = true;
					}
					if (changed) {
						editor.apply();
					}
				}
			} catch (Exception e) {
				Log.w(TAG, "Impossible de mettre en cache les infos techniques via ExoPlayer", e);
			}
		}
	}

	public final void hideFilmInfoPanel() {
		if (filmInfoPanel != null && filmInfoPanel.getVisibility() == View.VISIBLE) {
			filmInfoPanel.startAnimation(slideOutLeftAnim);
			if (synopsisView != null) {
				synopsisView.stopAutoScroll();
			}
			// The listener is attached after the animation starts; it handles the end of the
			// slide-out.
			slideOutLeftAnim.setAnimationListener(new ControlsAnimationListener(this, 2));
		}
	}

	public final void releasePlayer() {
		clearAfrRecovery("release");
		releaseAuxiliaryResources();
		ExoPlayer currentPlayer = player;
		if (playerView != null) {
			playerView.getPlayer();
		}
		if (currentPlayer == null) {
			return;
		}
		System.identityHashCode(currentPlayer);
		// During a player rebuild the display mode is kept, so the new player does not trigger
		// another mode switch.
		if (!rebuildingPlayer) {
			resetAutoFrameRate();
		} else {
			Log.d(TAG, "Auto-framerate reset skipped for rebuild");
		}
		playerPrepared = false;
		try {
			if (analyticsListener != null) {
				currentPlayer.removeAnalyticsListener(analyticsListener);
				analyticsListener = null;
			}
			if (playerView != null) {
				playerView.setPlayer(null);
			}
			offsetTextRenderer = null;
			// The player itself is released in a task posted to the UI thread; listeners and the
			// view binding are detached first so no callback reaches a half-released player.
			runOnUiThread(new ActionRunnable(this, currentPlayer, 27));
		} catch (Exception e) {
			System.identityHashCode(currentPlayer);
			Log.w(TAG, "Erreur inattendue releasePlayer", e);
			// On failure the field is cleared only if it still points to this player, so a newer
			// player set meanwhile is kept.
			if (player == currentPlayer) {
				player = null;
			}
		}
		playerPrepared = false;
		onPlayerReleased();
	}

	public final void clearAfrRecovery(String reason) {
		if (afrRecoveryTask != null) {
			mainHandler2.removeCallbacks(afrRecoveryTask);
		}
		if (afrActive) {
			Log.d(TAG, String.format(Locale.US,
					"AFR recovery cleared reason=%s modeId=%d target=%.2f interrupted=%b wasPlaying=%b", reason,
					Integer.valueOf(afrModeId), Float.valueOf(afrTargetRate), Boolean.valueOf(afrInterrupted), Boolean.valueOf(afrWasPlaying)));
		}
		afrActive = false;
		afrInterrupted = false;
		afrWasPlaying = false;
		// TIME_UNSET means no position is waiting to be restored.
		afrPendingPosition = C.TIME_UNSET;
		afrResumePosition = 0L;
		afrRetries = 0;
		afrModeId = 0;
		afrTargetRate = 0.0F;
		afrReason = null;
	}

	public final void dismissFilmInfoPanel() {
		if (filmInfoPanel != null && filmInfoVisible) {
			filmInfoPanel.startAnimation(slideOutLeftAnim);
			if (synopsisView != null) {
				synopsisView.stopAutoScroll();
			}
		}
	}

	public final void postDeferredRefresh() {
		handler.postDelayed(new PlayerTaskRunnable(this, 28), 120L);
	}

	public final void hideControls() {
		if (!controlsShown) {
			return;
		}
		controlsShown = false;
		// Controls fade out over 300 ms; end actions finish hiding each view once the fade
		// completes.
		View controls = playerView.findViewById(R.id.controls_container);
		if (controls != null) {
			controls.animate().alpha(0.0F).setDuration(300L).withEndAction(new ViewActionRunnable(controls, 14)).start();
		}
		View infoBar = findViewById(R.id.infoBarTop);
		if (infoBar != null) {
			infoBar.animate().alpha(0.0F).setDuration(300L).withEndAction(new ViewActionRunnable(infoBar, 15)).start();
		}
		View title = titleView;
		if (title != null) {
			title.animate().alpha(0.0F).setDuration(300L).withEndAction(new PlayerTaskRunnable(this, 16)).start();
		}
		View dateTime = dateTimeView;
		if (dateTime != null) {
			dateTime.animate().alpha(0.0F).setDuration(300L).withEndAction(new PlayerTaskRunnable(this, 21)).start();
		}
		View episodeNavigation = playerView.findViewById(R.id.episodeNavigationContainer);
		if (episodeNavigation != null) {
			episodeNavigation.animate().alpha(0.0F).setDuration(300L).withEndAction(new ViewActionRunnable(episodeNavigation, 16)).start();
		}
		onControlsHidden();
		// The pending auto-hide is removed because the controls are already hidden.
		handler.removeCallbacks(autoHideTask);
	}

	public final void resetAutoFrameRate() {
		if (displayModeController == null) {
			return;
		}
		try {
			clearAfrRecovery("afr-reset");
			Surface surface = surfaceOf(playerView != null ? playerView.getVideoSurfaceView() : null);
			if (surface != null) {
				displayModeController.resetFrameRate(surface);
			}
			VideoPlayerActivity helper = this;
			try {
				Window window = helper.getWindow();
				if (window != null) {
					WindowManager.LayoutParams attributes = window.getAttributes();
					// preferredDisplayModeId 0 means no preference, handing the mode choice back
					// to the system.
					attributes.preferredDisplayModeId = 0;
					window.setAttributes(attributes);
				}
			} catch (Exception ignore) {}
			resetFrameRateLock("reset");
		} catch (Exception e) {
			Log.w(TAG, "Erreur lors de la réinitialisation de l'auto-framerate", e);
		}
	}

	public final void hideRelatedContentPanel() {
		ToastUtils.logAppended(new StringBuilder("[HidePanel] hideRelatedContentPanel appelé. isVisible était: "), relatedShown, TAG);
		if (relatedPanel != null && relatedShown) {
			relatedShown = false;
			relatedPanel.startAnimation(relatedSlideOutAnim);
			playerView.requestFocus();
		} else {
			Log.w(TAG, "[HidePanel] Impossible de cacher: panel null=" + (relatedPanel == null) + ", visible=" + relatedShown);
		}
	}

	public final void resetFrameRateLock(String reason) {
		frameRateLocked = false;
		lockedFrameRate = 0.0F;
		lockedDisplayMode = "";
		lockedModeKey = null;
		lockedRefreshRate = 0.0F;
		Log.d(TAG, "Auto-framerate lock reset (" + reason + ")");
	}

	public final void initAutoFrameRate() {
		int sdk = Build.VERSION.SDK_INT;
		// Below API 30 auto-framerate is forced off and the stored mode reset to 0.
		if (sdk < 30) {
			AppPreferences.getInstance(this).setAutoFrameRateMode(0);
			return;
		}
		if (displayModeController == null) {
			displayModeController = new PlaybackSession(getApplicationContext());
			displayModeController.listener = new CallbackRouter(this, 20);
		}
		AppPreferences prefs = AppPreferences.getInstance(this);
		int mode = prefs.getAutoFrameRateMode();
		// Désactiver l'AFR si l'affichage ne le supporte pas
		if ((sdk < 30 || !displayModeController.isSupported()) && mode != 0) {
			prefs.setAutoFrameRateMode(0);
			mode = 0;
		}
		boolean enabled = mode != 0;
		displayModeController.setAutoFramerateEnabled(enabled);
	}

	public final void scheduleControlsAutoHide() {
		handler.removeCallbacks(autoHideTask);
		// Controls hide after 5 seconds only when no settings panel or other panel is open.
		if ((advancedSettingsPanel == null || advancedSettingsPanel.getVisibility() != View.VISIBLE) && !isAnyPanelOpen()) {
			handler.postDelayed(autoHideTask, 5000L);
		}
	}

	public final void loadStream(String uri) {
		// An empty or null URI does not replace the last known one, but the load still runs with
		// it.
		if (uri != null && !uri.isEmpty()) {
			currentUri = uri;
		}
		initializePlayer(uri, streamInfo);
	}

	/** Retrouve l'ID TMDB depuis les infos déjà chargées, sinon depuis l'API. */
	public final String resolveTmdbId() {
		try {
			// Lookup order: cached id, then "tmdb_id" or "tmdb" in the loaded info, then an API
			// fetch for the series.
			if (!TextUtils.isEmpty(tmdbId)) {
				return tmdbId;
			}
			if (streamInfo != null) {
				JSONObject info = streamInfo.optJSONObject("info");
				if (info != null) {
					String id = info.optString("tmdb_id", "");
					if (TextUtils.isEmpty(id)) {
						id = info.optString("tmdb", "");
					}
					if (!TextUtils.isEmpty(id)) {
						tmdbId = id;
						return id;
					}
				}
			}
			if (seriesId > 0) {
				String serverUrl = getIntent().getStringExtra("serverUrl");
				String username = getIntent().getStringExtra("username");
				String password = getIntent().getStringExtra("password");
				if (!TextUtils.isEmpty(serverUrl) && !TextUtils.isEmpty(username)
						&& !TextUtils.isEmpty(password)) {
					// Blocking call with a 30 second limit; it must not run on the UI thread. Any
					// failure or timeout returns null.
					JSONObject fetched = (JSONObject) new IptvApi(serverUrl, username, password).fetchInfo(seriesId)
							.get(30L, TimeUnit.SECONDS);
					if (fetched != null) {
						// The fetched info replaces streamInfo so later lookups use it without
						// another request.
						streamInfo = fetched;
						JSONObject info = fetched.optJSONObject("info");
						if (info != null) {
							String id = info.optString("tmdb_id", "");
							if (TextUtils.isEmpty(id)) {
								id = info.optString("tmdb", "");
							}
							if (!TextUtils.isEmpty(id)) {
								tmdbId = id;
								return id;
							}
						}
					}
				}
			}
		} catch (Exception ignore) {}
		return null;
	}

	public final void cancelPendingAndRelease() {
		if (progressTask != null) {
			handler.removeCallbacks(progressTask);
			progressTask = null;
		}
		// All callbacks and messages on this handler are removed, not only the progress and tick
		// tasks.
		handler.removeCallbacksAndMessages(null);
		if (tickTask != null) {
			handler.removeCallbacks(tickTask);
			tickTask = null;
		}
		lastTickTime = 0L;
		stopPeriodicUpdates();
		releasePlayer();
	}
    public TextView infoText;
    public View overlayView;
    public int focusIndex = 0;
    public MediaItem.SubtitleConfiguration subtitleConfiguration;
    public String subtitleUrl;
    public boolean flagE1;
    public long lastPositionMs2;
    public boolean flagJ1;
    public int settingsMode;
    public long defaultPosition;
    public long bufferedDurationMs;
    public boolean currentSubtitleEnabled;
    public boolean overlayShown;
    public long lastKeyEventMs;
    public boolean autoNextTriggered;
    public boolean exitRequested;

    public final void initializePlayer(String url, JSONObject streamInfo) {
        this.streamInfo = streamInfo;
        JSONObject movieData = null;
        TextUtils.isEmpty(url);

        subtitleConfiguration = null;
        subtitleUrl = null;
        selectedSubtitleLabel = null;
        cancelled = false;
        // The saved position is read before any stream parsing, so it reflects the key of the
        // stream being replaced only if currentStreamKey() still points at it; the resume start
        // used by the player is computed separately further down.
        lastSeekPosition = getSavedPosition(currentStreamKey());
        settingsMode = AppPreferences.getInstance(this).getSettingsMode();
        // Subtitle enablement survives a reload only when keepTrackSettings is set; otherwise
        // every new video starts with subtitles off.
        if (!keepTrackSettings) currentSubtitleEnabled = false;

        // ===== Reset de tous les états pour une nouvelle vidéo =====
        finishing = false;
        currentFps = 0f;
        videoSizeInfo = "";
        audioCodec = "";

        // Reset total des métriques & anti-spam
        if (channelAdapter != null) channelAdapter.reset();
        // -1 marks "no position observed yet", distinct from a real position of 0 at the start of
        // the stream.
        lastPositionMs = -1L;
        lastPositionMs2 = 0L;
        errorCount = 0;
        flagE1 = false;
        paused = false;
        bufferedPositionMs = 0L;
        bufferedDurationMs = 0L;

        // Annuler un éventuel auto-hide précédent
        if (autoHideTask != null) {
            // The previous auto-hide runnable must be removed from the handler before the
            // reference is dropped, or it would still fire against the new video's overlay.
            handler.removeCallbacks(autoHideTask);
            autoHideTask = null;
        }


        try {

            // Validation de la présence des données nécessaires
            if (streamInfo != null) {
                movieData = streamInfo.optJSONObject("movie_data");
            }
            JSONObject infoJsonObject = null;
            // optJSONObject returns null both when the key is absent and when it holds another
            // type, so has() separates the two cases and only the second is logged.
            if (streamInfo != null && movieData == null && streamInfo.has("movie_data")) {
                Object md = streamInfo.opt("movie_data");
                if (md != null) Log.w(TAG, "[PLAYER-INIT] movie_data type inattendu: " + md.getClass().getSimpleName());
            }

            // === ID du film basé sur stream_id du streamInfo ===
            int newFilmId = -1;
            if (movieData != null && movieData.has("stream_id")) {
                newFilmId = movieData.optInt("stream_id", -1);
                // Only a positive stream_id replaces currentIndex; a missing or non-positive one
                // keeps the previous index, which is still passed to applyFilmId.
                if (newFilmId > 0) {
                    currentIndex = newFilmId;
                    Log.d(TAG, "Film ID = " + currentIndex);
                }
                applyFilmId(String.valueOf(currentIndex));

            } else if (episodeId != null) {
                applyFilmId(episodeId);
            }

            // === Métadonnées vidéo / audio ===
            if (streamInfo != null) {
                infoJsonObject = streamInfo.optJSONObject("info");
            }
            if (streamInfo != null && infoJsonObject == null && streamInfo.has("info")) {
                Object ii = streamInfo.opt("info");
                if (ii != null) Log.w(TAG, "[PLAYER-INIT] info type inattendu: " + ii.getClass().getSimpleName());
            }
            if (infoJsonObject != null) {
                if (infoJsonObject.has("video") && infoJsonObject.optJSONObject("video") == null) {
                    Object vv = infoJsonObject.opt("video");
                    if (vv != null) Log.w(TAG, "[PLAYER-INIT] video type inattendu: " + vv.getClass().getSimpleName());
                }
                JSONObject videoObj = infoJsonObject.optJSONObject("video");
                if (videoObj != null) {
                    // Video and audio metadata are stored per currentIndex, so they must be
                    // written after the film ID above has been resolved.
                    SharedPreferences.Editor editor = getVideoPrefs(currentIndex).edit();
                    editor.putString("width", String.valueOf(videoObj.optInt("width", 0)));
                    editor.putString("height", String.valueOf(videoObj.optInt("height", 0)));
                    editor.putString("codec_name", videoObj.optString("codec_name", ""));
                    JSONObject tags = videoObj.optJSONObject("tags");
                    if (tags != null) editor.putString("BPS", tags.optString("BPS", ""));
                    editor.apply();
                }
                if (infoJsonObject.has("audio") && infoJsonObject.optJSONObject("audio") == null) {
                    Object aa = infoJsonObject.opt("audio");
                    if (aa != null) Log.w(TAG, "[PLAYER-INIT] audio type inattendu: " + aa.getClass().getSimpleName());
                }
                JSONObject audioObj = infoJsonObject.optJSONObject("audio");
                if (audioObj != null) {
                    SharedPreferences.Editor editor = getAudioPrefs(currentIndex).edit();
                    // A missing channel count is stored as 2 (stereo); missing width and height
                    // are stored as 0.
                    editor.putString("channels", String.valueOf(audioObj.optInt("channels", 2)));
                    editor.putString("sample_rate", audioObj.optString("sample_rate", ""));
                    editor.putString("codec_name", audioObj.optString("codec_name", ""));
                    JSONObject tags = audioObj.optJSONObject("tags");
                    if (tags != null) {
                        editor.putString("language", tags.optString("language", ""));
                        editor.putString("title", tags.optString("title", ""));
                    }
                    editor.apply();
                }
            }

            // === Vérification stricte de l'URL ===
            if (url == null || url.isEmpty()) {
                Toast.makeText(this, getString(R.string.toast_erreur_url_de_la), Toast.LENGTH_LONG).show();
                finish();
                return;
            }
            // The old player is released before the network check, so a failed check finishes the
            // activity without a player still running.
            releasePlayer();
            progressTracker.reset(true);
            prepareState();
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo == null || !networkInfo.isConnectedOrConnecting()) {
                Toast.makeText(this,  getString(R.string.toast_vrifiez_votre_connexion_internet), Toast.LENGTH_LONG).show();
                finish();
                return;
            }
            // === VALIDATION STRICTE DE L'URL ===
            if (url.trim().isEmpty()) {
                Log.e(TAG, "[URL-VALIDATION] ERREUR CRITIQUE: URL vidéo vide ou null");
                Log.e(TAG, "[URL-VALIDATION] VideoUrl reçu: '" + url + "'");
                Toast.makeText(this, getString(R.string.toast_missing_video_url), Toast.LENGTH_LONG).show();
                finish();
                return;
            }

            // Validation du format d'URL
            if (!isValidHttpUrl(url)) {
                Log.e(TAG, "[URL-VALIDATION] ERREUR: Format d'URL invalide");
                // Logged URLs are cut to their first 100, 90 or 50 characters to keep log lines
                // short.
                Log.e(TAG, "[URL-VALIDATION] URL reçue: " + url.substring(0, Math.min(100, url.length())));
                Toast.makeText(this, getString(R.string.toast_invalid_video_url), Toast.LENGTH_LONG).show();
                finish();
                return;
            }

            Log.i(TAG, "[URL-VALIDATION] URL validée avec succès");
            Log.i(TAG, "[URL-VALIDATION] URL finale: " + url.substring(0, Math.min(90, url.length())) + "...");
            Log.i(TAG, "[URL-VALIDATION] Longueur: " + url.length() + " caractères");

            // Configuration des options de transport HTTP
            DefaultHttpDataSource.Factory httpDataSourceFactory = new DefaultHttpDataSource.Factory()
                    .setAllowCrossProtocolRedirects(true)
                    .setConnectTimeoutMs(15000)
                    .setReadTimeoutMs(30000)
                    .setKeepPostFor302Redirects(true) // Conserver POST pour 302
                    .setUserAgent(CallbackRouter.getInstance(this).getUserAgent());

            if (url.startsWith("https://")) {
                // Extra default headers are attached only to HTTPS URLs; plain HTTP requests go
                // out with the user agent alone.
                httpDataSourceFactory.setDefaultRequestProperties(new DefaultHeaders());
                Log.i(TAG, "[NETWORK-CONFIG] Configuration HTTPS avec fallback HTTP automatique");
                Log.i(TAG, "[NETWORK-CONFIG] URL HTTPS détectée: " + url.substring(0, Math.min(50, url.length())) + "...");
                Log.d(TAG, "Configuration HTTPS avec fallback HTTP automatique pour: " +
                        url.substring(0, Math.min(50, url.length())) + "...");
            }

            // DataSource factory par défaut
            DefaultDataSource.Factory dataSourceFactory = new DefaultDataSource.Factory(this, httpDataSourceFactory);

            DefaultMediaSourceFactory mediaSourceFactory =
                    new DefaultMediaSourceFactory(dataSourceFactory);

            Log.d(TAG, "DataSource configuré avec gestion des redirections HTTP 302");

            loadSoftwareDecoderPrefs();
            // Sélecteur de pistes
            trackSelector = new DefaultTrackSelector(this);
            // Track selection allows tracks beyond renderer capabilities and removes any
            // channel-count cap, so multichannel audio is offered even when the device reports
            // fewer channels.
            DefaultTrackSelector.Parameters.Builder trackSelectorParametersBuilder =
                    trackSelector.buildUponParameters()
                            .setExceedRendererCapabilitiesIfNecessary(true)
                            .setTunnelingEnabled(false)
                            .setAllowVideoNonSeamlessAdaptiveness(
                                    false) // Garantit seamless adaptative
                            .setAllowVideoMixedMimeTypeAdaptiveness(false)
                            .setForceHighestSupportedBitrate(false)
                            .setMaxVideoBitrate(Integer.MAX_VALUE)
                            .setConstrainAudioChannelCountToDeviceCapabilities(false)
                            .setMaxAudioChannelCount(Integer.MAX_VALUE)

                    ;

            if (trackSelectorParametersBuilder != null) {
                // The shared holder may change any of the parameters set above.
                applyTrackPreferences(trackSelectorParametersBuilder);
            }

            // The channel-count settings are set again after the holder has applied its changes,
            // so it cannot bring back a channel limit.
            trackSelectorParametersBuilder
                    .setMaxAudioChannelCount(Integer.MAX_VALUE)
                    .setConstrainAudioChannelCountToDeviceCapabilities(false);

            // Application des overrides (sous-titres / piste audio)
            applySubtitlePreferences(trackSelectorParametersBuilder);

            // Build et activation des paramètres
            trackSelector.setParameters(trackSelectorParametersBuilder.build());


            // Calculer le temps de départ pour la reprise
            String resumeKey = isSeries ? episodeId : String.valueOf(currentIndex);
            // For series the resume key is the episode ID, otherwise the film index;
            // resolveStartTimeMs reads it after currentIndex has been updated above.
            startTimeMs = resolveStartTimeMs(resumeKey);

            // Créer le processeur audio avec le décalage de reprise
            audioProcessor = new AudioOffsetProcessor(this);
            // The audio processor gets the same start offset the player resumes from.
            audioProcessor.setOffset(startTimeMs);

            // Configuration du renderer avec gestion des erreurs
            DefaultRenderersFactory renderersFactory = new VideoRenderersFactory(this, this);
            renderersFactory
                    .setEnableDecoderFallback(true)                // Fallback automatique si un décodeur échoue
                    .setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON) // Activer les extensions
                    .setAllowedVideoJoiningTimeMs(5000);            // Temps autorisé pour joindre l'affichage vidéo

            DefaultLoadControl customLoadControl = createLoadControl();

            // Créer le player avec gestion d'erreurs complète
            try {

                // Both builders must get the same track selector, media source factory and load
                // control; only the renderers factory differs between the two attempts.
                player = new ExoPlayer.Builder(this, renderersFactory)
                        .setTrackSelector(trackSelector)
                        .setMediaSourceFactory(mediaSourceFactory)
                        .setLoadControl(customLoadControl)
                        .setVideoScalingMode(androidx.media3.common.C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING)
                        .setAudioAttributes(createAudioAttributes(), true)
                        .setHandleAudioBecomingNoisy(true)
                        .setWakeMode(androidx.media3.common.C.WAKE_MODE_NETWORK)
                        .setVideoChangeFrameRateStrategy(
                                AppPreferences.getInstance(this).getFrameRateMode() == 1
                                        ? androidx.media3.common.C.VIDEO_CHANGE_FRAME_RATE_STRATEGY_ONLY_IF_SEAMLESS
                                        : androidx.media3.common.C.VIDEO_CHANGE_FRAME_RATE_STRATEGY_OFF
                        )
                        .build();

                progressTracker.attachPlayer(player);
                bindPlayer(player);
                seekController.setPlayer(player);

                // Appliquer les paramètres après la création du player
                audioPassthrough = audioPassthroughEnabled && audioPassthroughAvailable && !audioFallbackPcm;
                applyPlayerSettings();
                createMediaSession();

                Log.d(TAG, "Player créé avec succès avec configuration audio");


            } catch (Exception e) {
                Log.e(TAG, "Échec création player avec audio, fallback sans audio: " + e.getMessage());

                // Fallback sans audio si nécessaire
                renderersFactory = new PlayerRenderersFactory(this, this);
                renderersFactory
                        .setEnableDecoderFallback(true)
                        .setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON)
                        .setAllowedVideoJoiningTimeMs(5000);

                try {

                    player = new ExoPlayer.Builder(this, renderersFactory)
                            .setTrackSelector(trackSelector)
                            .setMediaSourceFactory(mediaSourceFactory)
                            .setLoadControl(customLoadControl)
                            .setVideoScalingMode(androidx.media3.common.C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING)
                            .setAudioAttributes(createAudioAttributes(), true)
                            .setHandleAudioBecomingNoisy(true)
                            .setWakeMode(androidx.media3.common.C.WAKE_MODE_NETWORK)
                            .setVideoChangeFrameRateStrategy(
                                    AppPreferences.getInstance(this).getFrameRateMode() == 1
                                            ? androidx.media3.common.C.VIDEO_CHANGE_FRAME_RATE_STRATEGY_ONLY_IF_SEAMLESS
                                            : androidx.media3.common.C.VIDEO_CHANGE_FRAME_RATE_STRATEGY_OFF
                            )
                            .build();

                    progressTracker.attachPlayer(player);
                    bindPlayer(player);
                    seekController.setPlayer(player);

                    // Appliquer les paramètres après la création du player
                    audioPassthrough = audioPassthroughEnabled && audioPassthroughAvailable && !audioFallbackPcm;
                    applyPlayerSettings();
                    createMediaSession();
                    Log.w(TAG, "Player créé en mode vidéo seulement (fallback)");
                    Log.w(TAG, "Player créé en mode fallback");

                } catch (Exception finalError) {
                    Log.e(TAG, "Impossible de créer le player même sans audio", finalError);
                    Toast.makeText(this, getString(R.string.toast_erreur_fatale_lecteur), Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }
            }



            // Configuration supplémentaire du player
            player.addListener(new PlayerErrorListener(this));
            // === CONFIGURATION ROBUSTE DU PLAYER VIEW ===
            playerView.setPlayer(player);
            playerView.setUseController(true); // Activer les contrôles
            playerView.setControllerHideOnTouch(true); // Cacher les contrôles au toucher
            // A timeout of 0 keeps the controller from hiding by itself; hiding is left to touch
            // and the visibility listener.
            playerView.setControllerShowTimeoutMs(0);
            playerView.setControllerVisibilityListener(new PlayerVisibilityListener(this, 0));

            // === FORCE L'ÉCRAN NOIR POUR SUPPRIMER TOUT BACKGROUND ===
            playerView.setDefaultArtwork(null); // Aucune image de fond
            playerView.setBackgroundColor(Color.BLACK);
            // The player view, its artwork and the window are all set to black, so nothing else
            // shows through behind or around the video.
            getWindow().setBackgroundDrawableResource(android.R.color.black);

            // Assurer que le container des contrôles reste visible
            View controlsContainer = this.playerView.findViewById(R.id.controls_container);
            if (controlsContainer != null) {
                controlsContainer.setVisibility(View.VISIBLE);
            }
            // Détection du type de fichier vidéo basé sur l'extension
            String extension = getIntent().getStringExtra("extension");
            // The intent extra takes priority; otherwise the text after the last dot of the URL is
            // used. For example ".../film.mkv" gives "mkv". A URL with no dot falls back to "mp4".
            if (extension == null) {
                // Extraire l'extension depuis l'URL si pas fournie
                int lastDot = url.lastIndexOf(".");
                if (lastDot != -1) {
                    extension = url.substring(lastDot + 1).toLowerCase();
                } else {
                    extension = "mp4"; // Fallback par défaut
                }
            }

            // Configuration spécifique selon le type de fichier

            String mimeType = "video/mp4";

            // Any extension not listed here, including query-string leftovers after the last dot,
            // keeps the video/mp4 MIME type.
            switch (extension.toLowerCase()) {
                case "mkv":
                    mimeType = "video/x-matroska";
                    break;
                case "avi":
                    mimeType = "video/x-msvideo";
                    break;
                case "ts":
                    mimeType = "video/MP2T";
                    break;
                case "m3u8":
                    mimeType = "application/x-mpegURL";
                    break;
            }
            currentMimeType = mimeType;

            // Créer le MediaItem sans sous-titres
            MediaItem mediaItem = buildMediaItem(url, mimeType, null);

            player.setMediaItem(mediaItem);

            // Préparer le player
            player.prepare();

            applySubtitle(selectedSubtitleLabel, false);
            player.addListener(new PlayerEventListener2(this));
            // === REPRISE AUTOMATIQUE SI DEMANDÉE ===
            Intent intent = getIntent();
            boolean shouldResume = intent.getBooleanExtra("should_resume", false);
            long startPosition = intent.getLongExtra("start_position", 0L);
            long duration = intent.getLongExtra("episode_duration", 0L);

            if (shouldResume && startPosition > 0) {
                // A resume point at 99% or more of the duration restarts from 0. For example
                // 5,950,000 out of 6,000,000 ms is about 99.2%, so playback starts from the
                // beginning. With no duration known, the stored position is used as is.
                if (duration > 0 && (startPosition / (float) duration) >= 0.99) {
                    Log.d(TAG, "Progression à 99% ou plus détectée (" + startPosition + "/" + duration + "), lecture depuis le début");
                    player.seekTo(0L);
                } else {
                    String percentage = duration > 0 ? " (" + String.format("%.1f%%", (startPosition / (float) duration) * 100) + ")" : "";
                    Log.d(TAG, "Lecture démarrée à " + startPosition + "ms" + percentage);
                    player.seekTo(startPosition);
                }
            }


            // Régler le volume après l'init du player
            try {
                player.setVolume(1.0f);
            } catch (Exception e) {
            }


            // Playback starts at once unless a start was requested that has not been turned into a
            // resume.
            boolean wantPlay = (!startRequested || resumeRequested);
            player.setPlayWhenReady(wantPlay);
            player.addListener(new VideoPlayerListener2(this, url));
            // Series: the autoplay listener (end of an episode) and its watchdog.
            reattachPlayerListeners();
            player.addAnalyticsListener(new FirstFrameListener(this));
            restoreFilmState(currentIndex);
            // Message 11 is posted to run after the current initialisation has finished, not
            // inline.
            handler.post(new PlayerActionTask3(this, 11));
            player.getMediaItemCount();
            PlayerView playerView = this.playerView;
            if (playerView != null) {
                playerView.getPlayer(); // Vérification défensive
            }

        } catch (RuntimeException e) {
            Log.e(TAG, "[PLAYER-INIT] Erreur lors de l'initialisation du lecteur", e);
            ToastUtils.show(this, R.string.toast_erreur_lors_de_linitialisation_du_lecteur, this, 1);
        } catch (Exception e) {
            Log.e(TAG, "[PLAYER-INIT] Erreur inattendue lors de l'initialisation du lecteur", e);
            ToastUtils.show(this, R.string.toast_erreur_inattendue_lors_de_linitialisation, this, 1);
        }

    }

    public final long resolveStartPosition(Long fallback) {
        // The values are tried in this order: the argument, unless it is null or -1; then the
        // film's endTime; then the episode's saved progress (seconds, 0 when none); then
        // defaultPosition. A value of -1 means "not set".
        if (fallback != null && fallback != -1) return fallback;
        if (film != null && film.endTime != -1) return film.endTime;
        if (episode != null && episode.progressSec > 0) return episode.progressSec * 1000L;
        return defaultPosition;
    }
    public TextView currentTimeView;
    public LinearLayout subtitleLayout;
    public CardView advancedSettingsCard;
    public Animation slideOutRightAnim;
    public float baseTextSize = -1f;
    public boolean controlsVisible = false;
    // Actif jusqu'à cooldownUntilMs (horloge elapsedRealtime)
    public boolean cooldownActive = false;
    public boolean advancedSettingsVisible = false;
    public long cooldownUntilMs = 0L;
    public long resumePositionMs;
    public boolean isPlayerPrepared;
    public long audioOffsetMs;
    public long openedAtMs;
    public boolean retryScheduled;

    /**
     * Rebuilds the whole player around a fallback URL: it releases the old instance, then creates
     * a new track selector, renderers, load control, session and listener. An invalid URL goes to
     * PlayerActionTask3 on the UI thread, and a failed media setup closes the activity.
     */
    public final void startFallback(String fallbackUrl) {
        Log.i(TAG, "[FALLBACK] ===== INITIALISATION PLAYER FALLBACK =====");
        // Only the first 50 characters of the URL are logged, which keeps long query strings out
        // of the log.
        Log.i(TAG, "[FALLBACK] URL: " + (fallbackUrl != null ? fallbackUrl.substring(0, Math.min(50, fallbackUrl.length())) + "..." : "NULL"));

        // Mettre à jour currentUri seulement si le fallbackUrl n'est pas vide
        if (fallbackUrl != null && !fallbackUrl.isEmpty()) {
            currentUri = fallbackUrl;
            // Reset MimeType pour permettre la re-détection
            currentMimeType = null;
            // The intent extra is rewritten too, so anything that later reads "videoUrl" from the
            // intent gets the fallback URL and not the first one.
            getIntent().putExtra("videoUrl", fallbackUrl);
        }
        TextUtils.isEmpty(fallbackUrl);
        // Valider l'URL de fallback
        if (!isValidHttpUrl(fallbackUrl)) {
            Log.e(TAG, "[FALLBACK] URL de fallback invalide");
            Log.e(TAG, "[CRITICAL-ERROR] URL de fallback invalide");
            runOnUiThread(new PlayerActionTask3(this, 0));
            return;
        }
        // Libérer l'ancien player proprement
        if (player != null) {
            Log.d(TAG, "[FALLBACK] Libération sécurisée de l'ancien player");
            // The previous instance is released before a new one is assigned to player, so two
            // players never hold decoders or the surface at the same time.
            releasePlayer();
        }
        // Reset progress tracking
        progressTracker.reset(true);

        scheduleAudioCheck();
        loadSoftwareDecoderPrefs();

        // Créer un nouveau TrackSelector
        trackSelector = new DefaultTrackSelector(this);
        DefaultTrackSelector.Parameters.Builder parametersBuilder =
                trackSelector
                        .buildUponParameters()
                        .setExceedRendererCapabilitiesIfNecessary(true)
                        .setTunnelingEnabled(false)
                        .setAllowVideoNonSeamlessAdaptiveness(false)
                        .setAllowVideoMixedMimeTypeAdaptiveness(false)
                        .setForceHighestSupportedBitrate(true)
                        .setMaxVideoBitrate(Integer.MAX_VALUE)
                        .setConstrainAudioChannelCountToDeviceCapabilities(false)
                        .setMaxAudioChannelCount(Integer.MAX_VALUE);

        if (parametersBuilder != null) {
            applyTrackPreferences(parametersBuilder);
        }

        // Track overrides go on the same builder after createAccentHolder, so for any parameter
        // both of them set, the override wins.
        applySubtitlePreferences(parametersBuilder);

        trackSelector.setParameters(parametersBuilder.build());


        // Reprendre à la position sauvegardée si disponible
        resumePositionMs = resolveStartPosition(currentMediaUrl());
        audioProcessor = new AudioOffsetProcessor(this);
        audioProcessor.setOffset(audioOffsetMs);
        // Configurer les options de décodage
        DefaultRenderersFactory rendererFactory = new DefaultRenderersFactory(this)
                .setEnableDecoderFallback(true)
                .setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON)
                .setAllowedVideoJoiningTimeMs(5000);

        DefaultMediaSourceFactory mediaSourceFactory = new DefaultMediaSourceFactory(this);
        mediaSourceFactory.setLoadErrorHandlingPolicy(new RetryPolicy());

        rendererFactory = new PlayerRenderersFactory2(this, this)
                .setEnableDecoderFallback(true)
                .setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON)
                .setAllowedVideoJoiningTimeMs(5000);

        // Créer un nouveau LoadControl
        DefaultLoadControl loadControl = createLoadControl();


        // Créer le nouveau player
        player = new ExoPlayer.Builder(this)
                .setRenderersFactory(rendererFactory)
                .setMediaSourceFactory(mediaSourceFactory)
                .setTrackSelector(trackSelector)
                .setLoadControl(loadControl)
                .setAudioAttributes(createAudioAttributes(), true)
                .setHandleAudioBecomingNoisy(true)
                .setWakeMode(C.WAKE_MODE_NETWORK)
                .build();
        // Connecter le tracker de progression
        progressTracker.attachPlayer(player);
        configurePlayer(player);

        playbackState.setPlayer(player);
        attachAnalyticsListener();
        // Recréer la session média
        createMediaSession();

        // Attacher l'UI
        playerView.setPlayer(player);
        try {
            Uri fallbackUri = Uri.parse(fallbackUrl);
            if (fallbackUri != null && fallbackUri.getScheme() != null) {
                Log.i(TAG, "[MEDIA-INIT] ===== DÉBUT INITIALISATION MEDIA =====");
                Log.i(TAG, "[MEDIA-INIT] Préparation du MediaItem pour URL: " + fallbackUrl.substring(0, Math.min(50, fallbackUrl.length())) + "...");
                Log.i(TAG, "[MEDIA-INIT] URI parsé: scheme=" + fallbackUri.getScheme() + ", host=" + fallbackUri.getHost());

                Log.i(TAG, "[MEDIA-INIT] Création MediaItem depuis URI");
                MediaItem mediaItem = buildMediaItem(fallbackUrl, currentMimeType, null);

                Log.i(TAG, "[MEDIA-INIT] Configuration du player avec MediaItem");
                player.setMediaItem(mediaItem);

                Log.i(TAG, "[MEDIA-INIT] Activation lecture automatique");
                // Playback starts at once unless a start was requested without a resume. For
                // example, startRequested=true and resumeRequested=false prepares the player
                // paused.
                player.setPlayWhenReady(!startRequested || resumeRequested);

                Log.i(TAG, "[MEDIA-INIT] Début préparation du player");
                player.prepare();

                Log.i(TAG, "[MEDIA-INIT] Player préparé avec succès");
                Log.i(TAG, "[MEDIA-INIT] ===== FIN INITIALISATION MEDIA =====");
            } else {
                throw new IllegalArgumentException("URL invalide: " + fallbackUrl);
            }
        } catch (Exception mediaError) {
            Log.e(TAG, "[MEDIA-INIT] ERREUR CRITIQUE lors de la création du MediaItem: " + mediaError.getMessage(), mediaError);
            Log.e(TAG, "[MEDIA-INIT] URL problématique: " + fallbackUrl.substring(0, Math.min(100, fallbackUrl.length())));
            Log.e(TAG, "[MEDIA-INIT] Type d'exception: " + mediaError.getClass().getSimpleName());
            Toast.makeText(this, getString(R.string.toast_invalid_video_url), Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        // A PlayerTask for this URL runs 8000 ms after preparation. It is posted only when the
        // media setup succeeded, because the catch block returns first.
        handler.postDelayed(new PlayerTask(this,fallbackUrl, 5), 8000);

        // The listener is attached after prepare(), so it is bound to this URL and to the new
        // player only.
        player.addListener(new VideoPlayerListener(this,fallbackUrl));
    }

    /**
     * Résout l'identifiant utilisateur : valeur fournie, puis film, puis épisode,
     * sinon celui de l'activité.
     */
    public final long resolveUserId(Long candidate) {
        // -1 means "unknown" at every level. Resolution order is the candidate, then the film,
        // then the episode, and finally the activity's own userId.
        if (candidate != null && candidate.longValue() != -1L) {
            return candidate;
        }
        FilmEntity currentFilm = film;
        if (currentFilm != null) {
            long filmUserId = currentFilm.userId;
            if (filmUserId != -1L) {
                return filmUserId;
            }
        }
        EpisodeEntity currentEpisode = episode;
        if (currentEpisode != null) {
            Long episodeUserId = currentEpisode.userId;
            if (episodeUserId != null && episodeUserId.longValue() != -1L) {
                return episode.userId;
            }
        }
        return userId;
    }

    /**
     * The cooldown counts only while the flag is set. The end is inclusive: at exactly
     * cooldownUntilMs it is still active. elapsedRealtime does not follow wall-clock changes, so
     * changing the device time cannot shorten the cooldown or stretch it out.
     */
    public final boolean isInCooldown() {
        return cooldownActive && SystemClock.elapsedRealtime() <= cooldownUntilMs;
    }

    /**
     * Récupère le tmdb_id de la série depuis SeriesCache, sinon via l'API
     * (le résultat est alors mis en cache).
     */
    public final String fetchSeriesTmdbId() {
        try {
            // Non-positive ids skip both the cache and the network, and return null.
            if (seriesId <= 0) return null;

            // Lire d'abord depuis le cache
            SeriesCache cache = SeriesCache.getInstance(this);
            JSONObject seriesInfo = cache.getSeriesInfo(seriesId, userId, playlistId);
            String fromCache = extractTmdbId(seriesInfo);
            if (!TextUtils.isEmpty(fromCache)) {
                return fromCache;
            }

            // Fallback API : si le cache est vide, appeler l'API ici (appel bloquant)
            String serverUrl = getIntent().getStringExtra("serverUrl");
            String username = getIntent().getStringExtra("username");
            String password = getIntent().getStringExtra("password");
            // The API fallback needs all three intent credentials. If any one is missing or empty,
            // the method returns null without a network call.
            if (TextUtils.isEmpty(serverUrl) || TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
                return null;
            }
            IptvApi api = new IptvApi(serverUrl, username, password);
            java.util.concurrent.Future<?> future =
                    api.getSeriesInfo(seriesId);
            // This blocks the calling thread for up to 30 seconds. A timeout, an interruption or a
            // failed request lands in the catch below and yields null.
            JSONObject fresh = (JSONObject) future.get(30, TimeUnit.SECONDS);
            // Only a non-null response is cached, so a failed lookup is tried again on the next
            // call.
            if (fresh != null) {
                // Mettre en cache pour les prochains appels
                SeriesCache.getInstance(this).putSeries(userId, playlistId, seriesId, fresh);
            }
            // If the response has no tmdb_id, the method can still return null even though the
            // series info was cached.
            return extractTmdbId(fresh);
        } catch (Exception e) {
            Log.w(TAG, "Impossible de récupérer tmdb_id pour la série (seriesId=" + seriesId + ")", e);
            return null;
        }
    }

    @Override
    public final void onStartHook()  {
        // Appliquer la configuration actuelle du texte
        TextScaleConfig config = AppUtils.getUiTextSize(this);
        AppUtils.applyScaledTextSizeFromConfig(titleView, config, 2);
        AppUtils.applyScaledTextSizeFromConfig(currentTimeView, config, 3);
        AppUtils.applyScaledTextSizeFromConfig(clockView, config, 3);
        AppUtils.applyScaledTextSizeFromConfig(episodeTitleView, config, 4);
        AppUtils.applyScaledTextSizeFromConfig(hintText, config, 2);
        if (clockView != null) {
            // The clock size is read after scaling, so baseTextSize holds the scaled size that
            // updateLayoutMetrics works from. It stays -1 while clockView is null.
            baseTextSize = clockView.getTextSize();
            applyClockTextSize();
        }
        AppUtils.applyTextScaling(playerView, config);
        AppUtils.applyTextScaling(advancedSettingsCard, config);
        if (relatedList != null && relatedList.getAdapter() != null) {
            // Rows that are already bound keep their old text size until the adapter rebinds them.
            relatedList.getAdapter().notifyDataSetChanged();
        }
    }

    // ---- Members that the activity's own code and its listeners call ----

    /** How long the controls stay on screen without input while playing. */
    public static final long CONTROLS_AUTO_HIDE_MS = 5000L;

    /** Shows the controls when they are hidden and (re)arms their auto-hide timer. */
    public final void showControlsTemporarily() {
        if (!controlsShown) {
            toggleControls();
            return;
        }
        scheduleAutoHide();
    }

    /** Arms the auto-hide of the controls; while paused the controls stay on screen. */
    public final void scheduleAutoHide() {
        handler.removeCallbacks(hideControlsRunnable);
        if (player != null && player.isPlaying()) {
            handler.postDelayed(hideControlsRunnable, CONTROLS_AUTO_HIDE_MS);
        }
    }

    public final void showControls() {
        if (!controlsShown) {
            toggleControls();
        }
    }

    public final boolean isOptionsDialogShowing() {
        return dialog != null && dialog.isShowing();
    }

    public final boolean isAfrActive() {
        return afrActive;
    }

    public final void logAfrState(String state) {
        Log.d(TAG, String.format(Locale.US, "AFR state=%s modeId=%d target=%.2f interrupted=%b wasPlaying=%b pending=%d",
                state, afrModeId, afrTargetRate, afrInterrupted, afrWasPlaying, afrPendingPosition));
    }

    /** The HDR kind of a video format, or "" for SDR (and for no format). */
    public static String getHdrType(Format format) {
        String label = getHdrLabel(format);
        return "SDR".equals(label) ? "" : label;
    }

    /** Empty, null or unparseable input gives 0. */
    public static int parseIntOrZero(String value) {
        if (TextUtils.isEmpty(value)) return 0;
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Empty, null or unparseable input gives 0. */
    public static long parseLongOrZero(String value) {
        if (TextUtils.isEmpty(value)) return 0L;
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /** Writes a row of the technical info dialog; an empty value shows N/A. */
    public final void setRowText(TextView view, String text) {
        if (view == null) return;
        view.setText(TextUtils.isEmpty(text) ? getString(R.string.text_na_uppercase) : text);
    }

    /** Shows "active" or "inactive" in an advanced option row. */
    public final void updateOptionState(TextView view, boolean active) {
        if (view == null) return;
        view.setText(active ? R.string.advanced_option_state_active : R.string.advanced_option_state_inactive);
    }

    /** Stored video stream details (width, height, codec_name, BPS, r_frame_rate) of a film. */
    public final SharedPreferences getVideoPrefs(int id) {
        return getSharedPreferences("VideoInfo_" + id, MODE_PRIVATE);
    }

    public final SharedPreferences getVideoInfoPrefs(int id) {
        return getVideoPrefs(id);
    }

    public final SharedPreferences getStreamInfoPrefs(int id) {
        return getVideoPrefs(id);
    }

    /** Stored audio stream details (channels, sample_rate, codec_name, BPS, language) of a film. */
    public final SharedPreferences getAudioPrefs(int id) {
        return getSharedPreferences("AudioInfo_" + id, MODE_PRIVATE);
    }

    public final SharedPreferences getAudioInfoPrefs(int id) {
        return getAudioPrefs(id);
    }

    public final SharedPreferences getStreamPrefs(int id) {
        return getAudioPrefs(id);
    }

    /** Subtitle offsets are kept within plus or minus 30 s. */
    public static long clampSubtitleOffset(long offsetMs) {
        return Math.max(-30_000L, Math.min(30_000L, offsetMs));
    }

    /** The key the current film or episode keeps its own settings under. */
    public final String currentStreamKey() {
        if (isSeries && !TextUtils.isEmpty(episodeId)) {
            return "episode_" + episodeId;
        }
        return "film_" + currentIndex;
    }

    public final String getSubtitleOffsetKey() {
        return currentStreamKey();
    }

    public final long getSubtitleOffset(String key) {
        return getSubtitleOffsetMs(key);
    }

    public final boolean hasNextEpisode() {
        return isSeries && findNextEpisode() != null;
    }

    /** Closes the open track or subtitle dialog, if any. */
    public final void dismissDialog() {
        if (dialog != null) {
            try {
                if (dialog.isShowing()) dialog.dismiss();
            } catch (Exception e) {
                Log.w(TAG, "dismissDialog", e);
            }
            dialog = null;
        }
    }

    // ---- Members the activity's own code calls (written from those callers) ----

    /** Deadline (elapsed realtime) of the auto-framerate recovery armed by the mode switch callback. */
    public long afrDeadline;

    /** Resume state older than the idle stop delay (5 minutes) is not restored. */
    public long resumeStateSavedAt;

    public final boolean isWithinDeadline() {
        return SystemClock.elapsedRealtime() <= afrDeadline;
    }

    /** The surface a SurfaceView renders to, or null for any other view or an invalid surface. */
    public static Surface surfaceOf(View view) {
        if (!(view instanceof android.view.SurfaceView)) return null;
        Surface surface = ((android.view.SurfaceView) view).getHolder().getSurface();
        return surface != null && surface.isValid() ? surface : null;
    }

    /** Creates the auto-framerate manager on first use and hands it to the frame-rate path. */
    public final void applyFrameRateMatching() {
        if (displayModeController == null) {
            initAutoFrameRate();
        }
        frameRateHelper = displayModeController;
    }

    /** The user's preferred audio and subtitle languages, and the display's size limits. */
    public final void applyTrackPreferences(TrackSelectionParameters.Builder builder) {
        SharedPreferences prefs = getSharedPreferences("PlayerPreferences", MODE_PRIVATE);
        String audioLanguage = normalizeLanguage(prefs.getString(AUDIO_DEFAULT_LANGUAGE_PREF, null));
        if (!TextUtils.isEmpty(audioLanguage)) builder.setPreferredAudioLanguage(audioLanguage);
        String textLanguage = normalizeLanguage(prefs.getString("pref_subtitle_default_language", null));
        if (!TextUtils.isEmpty(textLanguage)) builder.setPreferredTextLanguage(textLanguage);
        if (builder instanceof DefaultTrackSelector.Parameters.Builder) {
            displayModeController().applyTrackLimits((DefaultTrackSelector.Parameters.Builder) builder);
        }
    }

    /** Returns to the subtitle menu once the current dialog has closed. */
    public final void scheduleDelayedAction() {
        handler.postDelayed(this::showSubtitleSelectionDialog, 300L);
    }

    /** Starts playback: from the intent when no player exists, else prepares and plays it. */
    public final void startPlayback() {
        startRequested = true;
        if (player == null) {
            startFromIntent();
            return;
        }
        if (player.getPlaybackState() == Player.STATE_IDLE) player.prepare();
        player.setPlayWhenReady(true);
    }

    /** On return to the activity, the kept player continues where it was. */
    public final void resumeActivePlayer() {
        if (player == null) return;
        if (resumePending) {
            resumeIfPending();
        } else if (resumeRequested) {
            player.setPlayWhenReady(true);
        }
    }

    /** Restores a pending seek and the play state saved before the activity went away (or of a fresh start) once. */
    public final void restorePlayback() {
        if (player == null || !startRequested) return;
        if (afrActive) {
            scheduleRecovery(0L);
        } else {
            applyPendingResume();
        }
    }

    /** Enables the audio settings button when passthrough or a fallback can be chosen. */
    public final void refreshAudioState() {
        if (audioSettingsButton == null) return;
        boolean usable = audioCapabilities != null || audioPassthroughAvailable;
        audioSettingsButton.setEnabled(usable);
        audioSettingsButton.setAlpha(usable ? 1f : 0.5f);
    }

    public final void cancelScheduledTasks() {
        cancelDelayedTask();
        autoplayTriggered = false;
        pendingAutoplayMs = 0L;
    }

    /** Saves the play state and position so auto-framerate recovery or a return can restore them. */
    public final void savePlaybackState(String reason) {
        if (player == null) return;
        long position = player.getCurrentPosition();
        afrWasPlaying = afrWasPlaying || player.getPlayWhenReady();
        if (position > 0L) afrPendingPosition = position;
        saveResumeState();
        resumePending = true;
        resumeStateSavedAt = SystemClock.elapsedRealtime();
        pendingSeekMs = position;
        logAfrState("save-" + reason);
    }

    /** Records the watched time so far (leaving the app keeps the player). */
    public final void recordPlaybackTime() {
        if (player == null) return;
        lastPositionMs = player.getCurrentPosition();
        lastProgressSaveMs = System.currentTimeMillis();
        saveResumeState();
        resumePending = true;
        resumeStateSavedAt = SystemClock.elapsedRealtime();
        pendingSeekMs = lastPositionMs;
    }

    public final void setStoredPosition(long positionMs) {
        resumePositionMs = positionMs;
    }

    public final boolean isResumeStateValid() {
        return resumePending && savedPosition != C.TIME_UNSET
                && SystemClock.elapsedRealtime() - resumeStateSavedAt <= 300000L;
    }

    public final void clearResumeState(String reason) {
        resumePending = false;
        savedPosition = C.TIME_UNSET;
        pendingSeekMs = C.TIME_UNSET;
        Log.d(TAG, "Resume state cleared: " + reason);
    }

    /** Seeks to the saved position (or the fallback) and restores the saved play state. */
    public final void restoreResumeState(long fallbackMs) {
        if (player == null) return;
        long target = savedPosition != C.TIME_UNSET && savedPosition > 0L ? savedPosition : fallbackMs;
        if (target > 0L) player.seekTo(target);
        player.setPlayWhenReady(resumeRequested);
        clearResumeState("restored");
    }

    /** A fresh start: no resume state from an earlier stream, and the film or episode plays once ready. */
    public final void prepareResumeState() {
        resumePending = false;
        savedPosition = C.TIME_UNSET;
        pendingSeekMs = C.TIME_UNSET;
        resumeRequested = true;
        resumeStateSavedAt = 0L;
    }

    public final String getContentKey(String contentId) {
        return isSeries ? "episode_" + contentId : "film_" + contentId;
    }

    public final long getSavedPosition(String key) {
        return getSharedPreferences("PlayerPreferences", MODE_PRIVATE).getLong("position_" + key, 0L);
    }

    /** The position to start from: the saved one of this stream, or the given content's resume. */
    public final long resolveStartTimeMs(String resumeKey) {
        if (lastSeekPosition > 0L) return lastSeekPosition;
        if (TextUtils.isEmpty(resumeKey)) return 0L;
        long saved = getSavedPosition(getContentKey(resumeKey));
        return saved > 0L ? saved : Math.max(0L, resolveStartPosition(null));
    }

    public final Long currentMediaUrl() {
        long saved = getSavedPosition(currentStreamKey());
        return saved > 0L ? Long.valueOf(saved) : null;
    }

    public final void applyFilmId(String id) {
        streamLabel = id;
        int parsed = parseIntOrMinusOne(id);
        if (parsed > 0) streamId = parsed;
    }

    public final void bindPlayer(ExoPlayer exoPlayer) {
        if (playerView != null) playerView.setPlayer(exoPlayer);
        attachFrameRateEstimator(exoPlayer);
    }

    public final void configurePlayer(ExoPlayer exoPlayer) {
        bindPlayer(exoPlayer);
        applyPlayerSettings();
    }

    /** Speed, no repeat, and the audio offset of the content. */
    public final void applyPlayerSettings() {
        if (player == null) return;
        float speed = playbackSpeed > 0f ? playbackSpeed : 1f;
        player.setPlaybackParameters(new androidx.media3.common.PlaybackParameters(speed));
        player.setRepeatMode(Player.REPEAT_MODE_OFF);
        if (audioProcessor != null) audioProcessor.setOffset(audioOffsetMs);
    }

    public final String formatVideoInfo(String sizeLabel) {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(sizeLabel)) sb.append(sizeLabel);
        if (!TextUtils.isEmpty(videoCodec)) sb.append(sb.length() > 0 ? " \u2022 " : "").append(videoCodec);
        if (isValidFrameRate(currentFps)) sb.append(sb.length() > 0 ? " \u2022 " : "").append(formatFrameRate(currentFps));
        return sb.toString();
    }

    /** "1920x1080" gives "1080p"; other text is returned unchanged. */
    public static String formatQualityLabel(String size) {
        if (TextUtils.isEmpty(size)) return size;
        int x = size.indexOf('x');
        if (x <= 0) return size;
        int height = parseIntOrMinusOne(size.substring(x + 1).trim());
        if (height >= 2160) return "4K";
        return height > 0 ? height + "p" : size;
    }

    /** Re-posts the progress tick that saves progress and checks autoplay. */
    public final void schedulePlaybackTracking() {
        handler.removeCallbacks(progressTickTask);
        handler.postDelayed(progressTickTask, 1000L);
    }

    public final void stopPeriodicUpdates() {
        handler.removeCallbacks(progressTickTask);
        handler.removeCallbacks(hideControlsRunnable);
        if (autoplayFallback != null) handler.removeCallbacks(autoplayFallback);
        cancelDelayedTask();
    }

    /** The clock follows the controls; controlsView, the related panel, opens only behind the premium check (RIGHT with the controls hidden). */
    public final void updateControlsVisibility() {
        updateClockVisibility();
    }

    public final void onControlsHidden() {
        controlsShown = false;
        controlsVisible = false;
        updateClockVisibility();
        if (playerView != null) playerView.requestFocus();
    }

    public final boolean isAnyPanelOpen() {
        return filmInfoVisible || relatedShown || advancedSettingsVisible || isOptionsDialogShowing() || isDialogShowing();
    }

    public final void refreshPlaybackUi() {
        updateAutoplayIcon();
        updateClockVisibility();
        updateInfoBar();
    }

    public final void loadOpenSubtitles() {
        ensureSubtitleLanguages();
        // The TMDB id get_vod_info gave, as the other callers hand it; without one the search looks it up itself.
        searchSubtitles(getCurrentMediaTitle(), false);
    }

    /** The TMDB id of the playing film as get_vod_info gave it (selectedSubtitleLabel), or null: the subtitle search's query. */
    public final String getCurrentMediaTitle() {
        return selectedSubtitleLabel;
    }

    /** Selects the subtitle track with this label, or turns text tracks off for none. */
    public final void applySubtitle(String label, boolean notify) {
        if (player == null) return;
        TrackSelectionParameters.Builder builder = player.getTrackSelectionParameters().buildUpon()
                .clearOverridesOfType(C.TRACK_TYPE_TEXT);
        boolean found = false;
        if (!TextUtils.isEmpty(label)) {
            for (Tracks.Group group : player.getCurrentTracks().getGroups()) {
                if (group.getType() != C.TRACK_TYPE_TEXT) continue;
                for (int i = 0; i < group.length && !found; i++) {
                    if (TextUtils.equals(label, group.getTrackFormat(i).label)) {
                        builder.setOverrideForType(new TrackSelectionOverride(group.getMediaTrackGroup(), i));
                        found = true;
                    }
                }
            }
        }
        builder.setTrackTypeDisabled(C.TRACK_TYPE_TEXT, !found && !currentSubtitleEnabled);
        player.setTrackSelectionParameters(builder.build());
        if (notify && !found && !TextUtils.isEmpty(label)) {
            Toast.makeText(this, label, Toast.LENGTH_SHORT).show();
        }
    }

    /** The subtitle choices saved for this film. */
    public final void restoreFilmState(int filmId) {
        if (filmId > 0) applySubtitlePreferences(this, String.valueOf(filmId));
    }

    /** Checks the chosen audio track again once the tracks are known. */
    public final void scheduleAudioCheck() {
        handler.postDelayed(() -> {
            if (player != null && !isFinishing()) selectAudioTrack(player.getCurrentTracks());
        }, 1500L);
    }

    public final void initAudioPreferences() {
        checkAudioCapabilities();
        preferSoftwareAudioDecoders = ((SharedPreferences) AppPreferences.getInstance(this).prefs).getBoolean("prefer_software_audio_decoders", false);
        audioOffsetMs = loadAudioOffset(resolveContentId());
    }

    public final void setupSubtitleView() {
        if (subtitleView == null) return;
        subtitleView.setApplyEmbeddedStyles(false);
        applySubtitleStyle();
    }

    public final void initControls() {
        if (playerView == null) return;
        playerView.setControllerAutoShow(false);
        playerView.setControllerHideOnTouch(true);
    }

    public final void setupControlsLayout() {
        if (playerView == null) return;
        playerView.setControllerShowTimeoutMs((int) CONTROLS_AUTO_HIDE_MS);
        applyClockOverlaySettings();
    }

    public final String buildDateTimeText() {
        return java.text.DateFormat.getDateTimeInstance(java.text.DateFormat.MEDIUM, java.text.DateFormat.SHORT)
                .format(new java.util.Date());
    }

    public final void bindEpisodeDetails() {
        bindEpisodeFilmDetails();
        if (episode == null || titleView == null) return;
        titleView.setText(formatEpisodeTitle(episode.seasonNumber, episode.episodeNumber, episode.getTitle(), contentTitle));
        updateEpisodeNavigation();
    }

    /** The info panel of the playing episode (the film's is bindFilmDetails). */
    public final void bindEpisodeFilmDetails() {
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

        String url = this.episode.getTitle();

        title.setText(formatEpisodeTitle(this.episode.seasonNumber, this.episode.episodeNumber, this.artist, url));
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

        String year = this.episode.getReleaseDate();
        // An episode without a date of its own shows its series' date, looked up in the background.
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

    public final void refreshEpisodeInfo(EpisodeEntity updated) {
        if (updated != null) episode = currentEpisode = updated;
        if (isSeries && episode != null) {
            bindEpisodeDetails();
            refreshMediaMetadata();
        }
    }

    public final void onFilmDetailsBound() {
        detailsLoaded = true;
        updateInfoBar();
    }

    public final void onTitleUpdated() {
        refreshMediaMetadata();
    }

    public final void updateSeriesTitle(String seriesName) {
        contentTitle = seriesName;
        updateTitle("series-name");
    }

    public final void selectSeason(int seasonNumber) {
        loadTrackInfo(seasonNumber);
    }

    public static long toSecondKey(Long value) {
        return value == null ? -1L : value;
    }

    public static long toFirstKey(Long value) {
        return value == null ? -1L : value;
    }

    public final long resolveSeriesId(Long candidate) {
        if (candidate != null) return candidate;
        if (episode != null && episode.seriesId != null) return episode.seriesId;
        return serieId > 0 ? serieId : -1L;
    }

    public final long resolveSeasonNumber(Long candidate) {
        if (candidate != null) return candidate;
        return episode != null ? episode.seasonNumber : -1L;
    }

    /** Resets the per-stream state before a new stream is loaded. */
    public final void prepareState() {
        tracksApplied = false;
        isWaitingForTracks = true;
        errorCount = 0;
        hlsFallbackTried = false;
        urlFallbackTried = false;
        softwareFallbackTried = false;
        videoFallbackChecked = false;
        errorDisplayed = false;
    }

    /** Stops what runs beside the player: ticks, auto-hide, the audio offset processor. */
    public final void releaseAuxiliaryResources() {
        stopPeriodicUpdates();
        if (autoHideTask != null) handler.removeCallbacks(autoHideTask);
        if (retryTask != null) mainHandler2.removeCallbacks(retryTask);
        audioProcessor = null;
    }

    public final void onPlayerReleased() {
        isPlayerPrepared = false;
        tracksApplied = false;
        isWaitingForTracks = false;
    }

    // State read and written by the player's listeners and tasks (app/epg).
    /** The early watch-history row of this session has been written. */
    public boolean earlyHistorySaved;
    /** Rendered-frame sampling of the frame-rate detector; -1 means no earlier sample. */
    public long lastFrameSampleTime;
    public long lastRenderedFrameCount = -1L;
    /** Series overlay auto-hide task armed when playback becomes ready. */
    public PlayerTickTask pendingHideTask;
    /** Source (category) id of the film, the second key of the film progress rows. */
    public long sourceId;
    public boolean subtitleRetryAttempted;
    public int frameCounter;
    public boolean formatChecked;
    public boolean passthroughFormatChecked;
    public boolean languagesLoading;
    public boolean pendingUiRefresh;
    public boolean autoplayInProgress;
    public boolean resumeApplied;
    public boolean errorHandled;
    public boolean completionHandled;
    /** Session ids of the playlist the film was opened from (the film is looked up by them). */
    public long currentSessionId = -1L;
    public long currentSessionToken = -1L;
    public boolean playbackCompleted;
    public boolean dialogPending;
    public boolean audioFallbackRetried;
    /** Whether a parser error may retry the stream as HLS. */
    public boolean hlsFallbackEnabled = true;
    public boolean framerateDetectionRunning;
    public boolean codecFallbackDone;
    public boolean codecFallbackRetry;

    /** Refreshes the technical rows that depend on the advanced options. */
    public final void refreshAdvancedOptions() {
        updateVideoInfo();
        updateInfoBar();
    }

    /** Re-applies the clock overlay settings and its visibility. */
    public final void refreshOverlay() {
        applyClockOverlaySettings();
        updateClockVisibility();
    }

    public final void restartPlayback() {
        reloadAfterChange("restart");
    }

    /** Turns auto frame rate on in the display-mode manager. */
    public final void startAutoFrameRate(String reason) {
        applyFrameRateMatching();
        if (frameRateHelper == null) return;
        frameRateHelper.setAutoFramerateEnabled(true);
        logAfrState("start:" + reason);
    }

    /** Turns auto frame rate off and gives the surface back its default rate. */
    public final void stopAutoFrameRate() {
        if (frameRateHelper == null) return;
        frameRateHelper.setAutoFramerateEnabled(false);
        Surface surface = surfaceOf(playerView != null ? playerView.getVideoSurfaceView() : null);
        if (surface != null) frameRateHelper.resetFrameRate(surface);
        logAfrState("stop");
    }

    /**
     * Records the requested display frame-rate mode: 0 after auto frame rate is turned on,
     * Integer.MIN_VALUE once it is turned off (the applied rate is then forgotten).
     */
    public final void updateFrameRateRequest(int mode) {
        if (mode == Integer.MIN_VALUE) {
            lastFrameRate = -1.0F;
        }
        updateVideoInfo();
    }

    /** Reloads the stream on a fresh player, which is built with the software decoder flags set. */
    public final void switchToFallbackDecoder(String url) {
        try {
            if (player != null) {
                player.release();
                player = null;
            }
        } catch (Exception ignored) {
        }
        if (!TextUtils.isEmpty(url)) getIntent().putExtra("videoUrl", url);
        loadStream(url);
    }

    /** True when an audio track override is already set on the track selector. */
    public final boolean isAudioTrackApplied(Tracks tracks) {
        if (trackSelector == null || tracks == null) return false;
        for (Tracks.Group group : tracks.getGroups()) {
            if (group.getType() == C.TRACK_TYPE_AUDIO
                    && trackSelector.getParameters().overrides.containsKey(group.getMediaTrackGroup())) {
                return true;
            }
        }
        return false;
    }

    public final void logPlaybackFallback(String reason) {
        Log.w("VideoPlayerActivity", "[FALLBACK] " + reason + " url=" + currentUri);
    }

    /** Applies the display's size limits and the language preferences to a track selector builder. */
    public final void configureTrackSelector(DefaultTrackSelector.Parameters.Builder builder) {
        displayModeController().applyTrackLimits(builder);
        applyTrackPreferences(builder);
    }

    /** Retries the frame-rate probe off the main thread a little later. */
    public final void scheduleFramerateDetection() {
        hlsCheckStarted = false;
        handler.postDelayed(this::ensureHlsUrl, 500L);
    }

    /** One log line for an audio event: tag, input format and, when known, the AudioTrack config. */
    public static String describeAudioEvent(VideoPlayerActivity activity, String tag, Format format, AudioSink.AudioTrackConfig config) {
        StringBuilder sb = new StringBuilder("[AUDIO] ").append(tag);
        if (format != null) {
            sb.append(" mime=").append(format.sampleMimeType)
                    .append(" channels=").append(format.channelCount)
                    .append(" rate=").append(format.sampleRate);
        } else {
            sb.append(" format=null");
        }
        sb.append(" passthrough=").append(activity.audioPassthrough);
        if (config != null) sb.append(" track=").append(describeAudioConfig(config));
        return sb.toString();
    }

    /** Stores the playing film's id once the player is ready. */
    public final void loadFilm(int filmId) {
        if (currentIndex <= 0) currentIndex = filmId;
        updateInfoBar();
    }

    /** Applies the settings stored for a content key: audio delay and subtitle offset. */
    public static void applyEpisodeSelection(VideoPlayerActivity activity, String key) {
        activity.audioOffsetMs = activity.loadAudioOffset(key);
        // Every ready state comes here, and setOffset seeks a playing player: only a changed offset
        // (startTimeMs holds the applied one) is applied, else playback rebuffers in a loop.
        if (activity.audioProcessor != null && activity.startTimeMs != activity.audioOffsetMs) activity.audioProcessor.setOffset(activity.audioOffsetMs);
    }

    /** Hides the loading view and arms the auto-hide of the controls once playback resumes. */
    public final void onPlaybackResumed() {
        resumed = true;
        if (loadingView != null) loadingView.setVisibility(View.GONE);
        scheduleAutoHide();
    }

    /** Fits the video surface to the current video size. */
    public final void refreshVideoLayout() {
        if (player == null) return;
        displayModeController().fitVideoSurface(player.getVideoSize());
    }

    /** Shows a text, or hides the view when there is none. */
    public static void bindText(TextView view, String text) {
        if (view == null) return;
        if (TextUtils.isEmpty(text)) {
            view.setVisibility(View.GONE);
        } else {
            view.setText(text);
            view.setVisibility(View.VISIBLE);
        }
    }

    /** HEVC goes to software decoders on emulators, whose hardware HEVC path shows no picture. */
    public static boolean shouldForceSoftwareHevc() {
        return isEmulatorDevice();
    }

    /** The series name: the known artist, then the intent's series name, then the episode title. */
    public final String resolveContentTitle() {
        String title = artist;
        if (TextUtils.isEmpty(title) && getIntent() != null) title = getIntent().getStringExtra("seriesName");
        if (TextUtils.isEmpty(title) && getIntent() != null) title = getIntent().getStringExtra("title");
        if (TextUtils.isEmpty(title) && episode != null) title = episode.getTitle();
        if (!TextUtils.isEmpty(title)) contentTitle = title;
        return title;
    }

    /** The detector gave up after its retries: the stored rate, when valid, is applied instead. */
    public final void onFrameRateDetectionFailed() {
        errorCount = 0;
        Log.w("VideoPlayerActivity", "[FPS] Détection impossible après plusieurs essais");
        float fallback = getStoredFrameRate();
        if (isValidFrameRate(fallback)) {
            applyFrameRate("detector-fallback", fallback);
        }
    }

    /** Set while a subtitle search runs (SubtitleOrWorkSpecTask); cleared when it ends. */
    public volatile boolean subtitleLoading;

    /** The TMDB id that episode subtitle searches use: the series' id (resolveTmdbId looks it up by seriesId). */
    public final String resolveSeriesKey() {
        return resolveTmdbId();
    }

    /**
     * Languages to search subtitles in when none is preferred: those of the stream's text and audio
     * tracks, then the device language.
     */
    public final ArrayList<String> collectSubtitleTracks() {
        ArrayList<String> languages = new ArrayList<>();
        ExoPlayer current = player;
        // The subtitle search calls this from its worker: the tracks are read on the player's thread.
        if (current != null && android.os.Looper.myLooper() != current.getApplicationLooper()) {
            java.util.concurrent.FutureTask<ArrayList<String>> onPlayerThread = new java.util.concurrent.FutureTask<>(this::collectSubtitleTracks);
            new android.os.Handler(current.getApplicationLooper()).post(onPlayerThread);
            try {
                return onPlayerThread.get(5, java.util.concurrent.TimeUnit.SECONDS);
            } catch (Exception e) {
                current = null;
            }
        }
        if (current != null) {
            for (Tracks.Group group : current.getCurrentTracks().getGroups()) {
                if (group.getType() != C.TRACK_TYPE_TEXT && group.getType() != C.TRACK_TYPE_AUDIO) {
                    continue;
                }
                for (int i = 0; i < group.length; i++) {
                    String language = group.getTrackFormat(i).language;
                    if (language != null && !languages.contains(language)) {
                        languages.add(language);
                    }
                }
            }
        }
        String deviceLanguage = Locale.getDefault().getLanguage();
        if (!deviceLanguage.isEmpty() && !languages.contains(deviceLanguage)) {
            languages.add(deviceLanguage);
        }
        return languages;
    }

    // OverlayHost: the player's own controls come back when an overlay asks for it.
    @Override
    public final void show() {
        if (playerView != null) {
            playerView.showController();
        }
    }

    @Override
    public final void reset() {
        hide();
    }
}
