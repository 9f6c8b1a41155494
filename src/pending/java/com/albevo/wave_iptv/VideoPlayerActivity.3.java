package com.albevo.wave_iptv;

import android.graphics.Color;
import android.media.AudioFormat;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.media3.common.AudioAttributes;
import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.Tracks;
import androidx.media3.common.VideoSize;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.audio.AudioCapabilities;
import androidx.media3.exoplayer.audio.AudioSink;
import androidx.media3.ui.SubtitleView;
import androidx.recyclerview.widget.RecyclerView;

import app.analytics.PlayerDiagnostics;
import com.google.common.collect.UnmodifiableListIterator;
import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager;

import app.epg.PlaybackSession;
import app.epg.PlaybackWatchdog;
import app.epg.PlayerOverlayState;
import app.epg.PlayerTaskRunnable;
import app.epg.PlayerTickTask;
import app.epg.SelectionListAdapter;
import selection.GroupTrackRef;
import app.util.AppPreferences;
import app.util.OverlayHost;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VideoPlayerActivity extends BaseActivity implements OverlayHost {
    public static final String[] FORCED_SUBTITLE_KEYWORDS = new String[]{"forced", "forcé", "forç", "forz", "oblig", "obblig"};

    // Sous-titres — helpers
    public SubtitleView subtitleView;
    public LinearLayout infoLayout;

    // Stats (audio)
    public AudioCapabilities audioCapabilities;

    // Données de la vidéo en cours
    public String currentUri;
    public String currentMimeType;

    public PlaybackWatchdog autoplayFallback;
    public PlaybackSession frameRateHelper;
    public String contentTitle;
    public PlayerTickTask delayedTask;

    // Views overlay
    public TextView audioBitrateView;
    public TextView audioSampleRateView;
    public TextView audioChannelsView;
    public CardView advancedSettingsPanel;
    public TextView infoBarDetail;

    // Lecteur / temps
    public ExoPlayer player;

    // Helpers UI simples
    public TextView hintText;
    public PlayerTaskRunnable autoHideTask;
    public final Handler handler = new Handler();
    public final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();

    // Autoplay (séries)
    public boolean autoplayEnabled = true;
    public boolean autoplayTriggered = false;

    // Overlays (1er écran = page 0)
    public boolean controlsShown = false;

    // Frame rate Auto (AFR/Render)
    public int afrRetries = 0;
    public int afrModeId = 0;
    public boolean afrActive = false;
    public String afrStateTag;

    public MediaItem.SubtitleConfiguration subtitleConfig;
    public final ExecutorService shutdownExecutor;
    public boolean tolerantStreamMode;

    // Position et progression courante (ms)
    public long lastPositionMs;
    public String lastErrorMessage;
    public float lockedRefreshRate;
    public long startTimeMs;
    public String streamLabel;
    public final PlayerDiagnostics progressTracker;

    // Série — helpers
    public boolean isSeries;

    // Sélection audio / sous-titres
    public final HashMap trackCache;
    public final HashSet failedTracks;

    public long pendingAutoplayMs;
    public boolean autoSubtitlesEnabled;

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
            activity.startNextEpisodeAutoplay();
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
            if (targetView != null) targetView.setVisibility(8);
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
                            targetView.setVisibility(8);
                            return;
                        }
                    }
                }
            }
        }

        targetView.setText(rawDate);
        targetView.setVisibility(0);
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
        if (isApproxEqual(fps, 23.976f, 0.40f) || isApproxEqual(fps, 23.976025f, 0.40f)) return 23.976f;
        if (isApproxEqual(fps, 24.0f, 0.30f)) return 24.0f;
        if (isApproxEqual(fps, 25.0f, 0.30f)) return 25.0f;
        if (isApproxEqual(fps, 29.97f, 0.40f) || isApproxEqual(fps, 29.970030f, 0.40f)) return 29.97f;
        if (isApproxEqual(fps, 30.0f, 0.30f)) return 30.0f;
        if (isApproxEqual(fps, 50.0f, 0.40f)) return 50.0f;
        if (isApproxEqual(fps, 59.94f, 0.40f) || isApproxEqual(fps, 59.940060f, 0.40f)) return 59.94f;
        if (isApproxEqual(fps, 60.0f, 0.40f)) return 60.0f;
        if (isApproxEqual(fps, 120.0f, 0.60f)) return 120.0f;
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
}
