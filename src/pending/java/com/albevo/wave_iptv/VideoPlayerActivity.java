package com.albevo.wave_iptv;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.MediaItem;
import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.Tracks;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.audio.AudioCapabilities;
import androidx.media3.exoplayer.audio.AudioSink;
import androidx.media3.exoplayer.audio.DefaultAudioSink;
import androidx.media3.exoplayer.text.OffsetTextRenderer;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.session.MediaSession;
import androidx.media3.ui.DefaultTimeBar;
import androidx.media3.ui.PlayerView;
import androidx.media3.ui.SubtitleView;
import androidx.recyclerview.widget.RecyclerView;

import app.async.callbacks.PlaylistActionTask;
import com.albevo.wave_iptv.ui.views.PreviewDotsLoadingView;

import app.analytics.DpadSeekController;
import app.analytics.PlayerDiagnostics;

import framerate.FrameRateEstimator;
import app.framerate.DisplayModeController;

import app.epg.PlaybackSession;
import app.epg.PlayerTaskRunnable;
import app.epg.PlaybackWatchdog;
import app.epg.PlayerTask;
import app.epg.AutoplayListener;
import app.epg.DispatchTask;
import app.epg.PlayerTickTask;
import app.epg.AudioOffsetProcessor;
import app.epg.VideoPlayerAnalyticsListener;
import app.epg.RelatedContentAdapter;
import app.epg.TrackCandidate2;
import app.epg.PlayerActionTask3;

import app.dialog.AppDialog;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import helpers.DialogHelper;

import selection.GroupTrackRef;
import app.util.OverlayHost;

public class VideoPlayerActivity extends BaseActivity implements OverlayHost {

    public static final String[] subtitleKeywords = {
            "forced", "forcé", "forç", "forz", "oblig", "obblig"
    };
    public static final HashMap languageCodeCache = new HashMap<>();
    /**
     * Fixed list of track type values passed on to other code; the order is kept as given.
     */
    public static final int[] TRACK_TYPES = {5, 6, 18, 7, 8, 14, 17};

    public SubtitleView subtitleView;
    public PlayerTickTask delayedTask;
    public DefaultTimeBar timeBar;
    public PlayerActionTask3 pendingHideRunnable;
    public TextView titleText;
    public TextView subtitleText;
    public TextView infoBarDetail;
    public AppDialog dialog;
    public DefaultTrackSelector trackSelector;
    public LinearLayout audioButton;
    public LinearLayout autoplayButtonContainer;
    public PreviewDotsLoadingView loadingView;
    public LinearLayout audioSettingsButton;
    public AppDatabase db;
    public LinearLayout infoLayout;
    public ArrayList trackList;
    public AudioOffsetProcessor audioProcessor;
    public FilmEntity film;
    public TextView titleView;
    public EpisodeEntity episode;
    public TextView channelNameView;
    public AudioCapabilities audioCapabilities;
    public String episodeId;
    public int episodeIndex;
    public boolean audioPassthroughEnabled;
    public String currentVideoUrl;
    public JSONObject jsonObj;
    public boolean audioPassthroughAvailable;
    public boolean audioPassthrough;
    public LinearLayout aspectRatioButton;
    public boolean audioFallbackPcm;
    public ImageView autoplayIcon;
    public boolean audioFallbackActive;
    public boolean audioRecoveryPending;
    public boolean audioRouteChanged;
    public VideoPlayerAnalyticsListener analyticsListener;
    public PlayerActionTask3 pendingActionTask;
    public PlayerTaskRunnable afrRecoveryTask;
    public String lockedDisplayMode;
    public int retryCount;
    public Map episodesBySeason;
    public FrameRateEstimator frameRateHelper;
    public ExecutorService backgroundExecutor;
    public PlaybackWatchdog autoplayFallback;
    public PlaybackSession playbackSession;
    public String mimeType;
    public PlayerTickTask autoplayTickTask;
    public PlayerTaskRunnable retryTask;
    public TextView hintText;
    public View controlsView;
    public TextView clockView;
    public SynopsisAutoScrollView synopsisView;
    public TextView episodeTitleView;
    public DisplayModeController displayModeController;
    public TextView autoplayButton;
    public Animation slideInRightAnim;
    public TextView videoInfoView;
    public Animation slideOutLeftAnim;
    public TextView audioInfoView;
    public View filmInfoPanel;
    public TextView dateTimeView;
    public RecyclerView relatedList;
    public CardView advancedSettingsPanel;
    public RelatedContentAdapter episodeAdapter;
    public TextView ratingView;
    public PowerManager.WakeLock wakeLock;
    public TextView durationView;
    public Animation fadeAnimation;
    public ExoPlayer player;
    public Animation fadeOutAnimation;
    public MediaSession mediaSession;
    public TextView speedView;
    public PlayerView playerView;
    public PlayerTaskRunnable hideTask;
    public float lastFrameRate = -1.0F;
    public final Handler handler = new Handler();
    public final ExecutorService ioExecutor = Executors.newSingleThreadExecutor();
    public boolean autoplayEnabled = true;
    public boolean isSeries = false;
    public boolean controlsShown = false;
    public boolean infoVisible = false;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public boolean relatedShown = false;
    public boolean isChangingEpisode = false;
    public long afrPendingPosition = C.TIME_UNSET;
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
    public boolean autoplayTriggered = false;
    public boolean watched = false;
    public boolean dialogShowing = false;
    public final Handler uiHandler = new Handler(Looper.getMainLooper());
    public boolean resumed;
    public boolean closing;
    public String selectedSubtitleId;
    public String selectedSubtitleLabel;
    public MediaItem.SubtitleConfiguration externalSubtitle;
    public String externalSubtitleUrl;
    public volatile boolean cancelled;
    public String subtitleLanguage;
    public final ExecutorService subtitleExecutor;
    public OffsetTextRenderer subtitleRenderer;
    public long subtitleOffsetMs;
    public volatile boolean subtitlesLoading;
    public volatile List availableSubtitles;
    public String videoCodec;
    public String audioCodec;
    public float currentFps;
    public int audioChannels;
    public boolean autoSubtitlesEnabled;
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
    public long userId;
    public long playlistId;
    public boolean finishing;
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
    public String currentUri;
    public final DpadSeekController seekController;
    public final PlayerTickTask hideControlsRunnable;
    public final PlayerTickTask progressTickTask;
    public boolean backPressHandled;
    public final HashMap trackCache;
    public final HashSet failedTracks;
    public ExecutorService probeExecutor;
    public final AutoplayListener autoplayListener;
    public long lastClockUpdate;
    public boolean paused;
    public long pendingSeekPosition;
    public long resumePosition;
    public long lastUpdateTime;
    public boolean tracksApplied;
    public boolean startRequested;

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
        seekController = new DpadSeekController();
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
            candidate = selectVideoTrack(tracks, true);   // HDR
        } else if (trackMode == 2) {
            candidate = selectVideoTrack(tracks, false);  // SDR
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
                            fps = DialogHelper.estimateFrameRate(format.sampleMimeType, format.initializationData);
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

}
