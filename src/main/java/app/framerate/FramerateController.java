/*
 * Gathers frame-rate observations for the playing stream from Format changes, the decoder and the
 * FrameRateEstimator sinks, snaps each one to a broadcast rate, and may post a FramerateApplyTask
 * on the main handler with the chosen rate and label. Sources are ranked only by keywords in their
 * label: format or track above decoder, decoder above estimator. That rank decides whether a new
 * value may replace cachedFps, which is also stored per URL in a bounded cache. attachToPlayer
 * runs loadTuningParams, which creates the estimator and the PlaybackSession, before it hooks
 * listeners onto the player. resetState must run on each new media: it clears the cached rate and
 * the lock and stamps mediaResetTime, and the time-window rules in onFrameRateCandidate measure
 * from that stamp.
 */
package app.framerate;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.media3.common.C;
import androidx.media3.common.ColorInfo;
import androidx.media3.common.Format;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

import com.albevo.wave_iptv.VideoPlayerActivity_TV;

import app.epg.ChannelHistoryManager;
import app.epg.PlaybackSession;
import app.epg.PlayerControls;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;

import app.media.DialogHelper;

import app.util.AppPreferences;
import app.util.CallbackRouter;
import app.util.DeviceSupport;

import text.StringFormatter;

/**
 * Gestionnaire principal du système de détection automatique du framerate pour ExoPlayer
 */
public final class FramerateController {
    /**
     * Target rates for snapToStandardRate, and the list cacheFrameRate checks with a 0.05
     * tolerance. On a tie the earlier entry wins because the search uses a strict less-than: 24.5
     * is 0.5 from both 24.0 and 25.0 and snaps to 24.0.
     */
    public static final float[] STANDARD_RATES = {
        23.976f, 24.0f, 25.0f, 29.97f, 30.0f,
        47.952f, 48.0f, 50.0f, 59.94f, 60.0f,
        100.0f, 119.88f, 120.0f
    };

    public static final Object LOCK = new Object();

    public final PlayerControls host;
    public final DisplayModeController playbackHelper;

    /**
     * Best snapped rate known for the current media, or 0 when none is known yet; while it is 0
     * the priority filter lets any source through.
     */
    public float cachedFps = 0f;
    public String cachedSource = "";
    /**
     * Set only when an estimator value is accepted and reset to 0 for other sources; the estimator
     * jitter window in onFrameRateCandidate is measured from it.
     */
    public long lastCacheTime = 0;
    /**
     * While true, onFrameRateCandidate switches only when one of its lock rules allows it;
     * resetLock clears this flag.
     */
    public boolean locked = false;
    /**
     * Rate and source the lock is judged against; a candidate within 0.5 fps that comes from a
     * higher-priority source replaces the reference source but keeps the reference rate.
     */
    public float lockReferenceFps = 0f;
    public String lockReferenceSource = "";
    public String lockedSource = null;
    public float lockedFps = 0f;
    /**
     * The apply task currently posted, if any; it is cancelled before a new one is posted, on
     * detach and in resetLock, so this field tracks only one queued switch.
     */
    public FramerateApplyTask pendingSwitch = null;
    public int pollAttempts = 0;
    public boolean attachPending = false;
    // Vérification périodique relancée par schedulePoll
    public final AutoFramerateTask pollRunnable = new AutoFramerateTask(this, 0);
    public long lastEventTime = -1;
    public long lastSampleTime = 0;
    public String lastMediaSource = "";
    /**
     * elapsedRealtime of the last resetState, or 0 before the first one; the 12 s override
     * windows, the 8 s cooldown and the apply delay are all measured from it.
     */
    public long mediaResetTime = 0;
    /**
     * Time of the last accepted rate or label change; isSwitchCooldownOver falls back to it when
     * no media reset has been stamped.
     */
    public long lastSwitchTime = 0;
    public boolean interlaced = false;

    // Cache des framerates par URL
    public final BoundedLruCache cache = new BoundedLruCache(32, 0.75f, true);

    // Paramètres de stabilisation (configurables via préférences)
    public float jitterFps = 2.0f;
    /**
     * Window during which an estimator value within jitterFps of the cached rate is dropped;
     * loadTuningParams clamps it to 500–60000 ms.
     */
    public long minIntervalMs = 6000;
    /**
     * An estimator value closer than this to a cached rate from a higher-priority source is
     * dropped; clamped to 0.1–5 fps.
     */
    public float overrideDeltaFps = 1.5f;
    /**
     * Smoothing settings are only loaded and clamped here: the window to 1–12 and the minimum
     * sample count to between 1 and the window size.
     */
    public int smoothWindow = 5;
    public int smoothMinSamples = 3;
    public FrameRateEstimator estimator;
    public PlaybackSession autoFramerate;
    public EstimatorAnalyticsListener analyticsListener;
    public ExoPlayer player;
    public ExecutorService executor;

    /** The dynamic range of the playing video ("HDR10", "HLG"...; empty for SDR). */
    public String formatInfo = "";
    /** Told when formatInfo changes. */
    public final PlayerControls listener;

    /**
     * host and listener refer to the same PlayerControls object; the display-mode controller is
     * read once from the host's activity.
     */
    public FramerateController(PlayerControls host) {
        this.host = host;
        this.listener = host;
        int[] table = VideoPlayerActivity_TV.intTable;
        this.playbackHelper = host.player.getDisplayModeController();
    }

    /**
     * Returns 0 for a non-positive, NaN or infinite rate. Otherwise it finds the nearest standard
     * rate; in tight mode that rate is always returned, else only when it is within 0.45 fps.
     * Example: 27.0 is nearest to 25.0, 2 fps away, so tight mode gives 25.0 and loose mode gives
     * 27.0 back; 24.3 gives 24.0 in both modes.
     */
    public static float snapToStandardRate(float fps, boolean tight) {
        if (fps <= 0f || Float.isNaN(fps) || Float.isInfinite(fps)) {
            return 0f;
        }
        float best = fps;
        float bestDelta = Float.MAX_VALUE;
        for (float rate : STANDARD_RATES) {
            float delta = Math.abs(fps - rate);
            if (delta < bestDelta) {
                bestDelta = delta;
                best = rate;
            }
        }
        return tight ? best : (bestDelta <= 0.45f ? best : fps);
    }

    /**
     * Décodage de la plage dynamique du média (HDR10, HLG, Dolby Vision).
     * Retourne une chaîne vide si le flux est en SDR
     */
    public static String describeDynamicRange(Format format) {
        if (format == null) {
            return "";
        }
        String mime = format.sampleMimeType;
        // The MIME prefix is checked first, so a Dolby Vision stream is named as such even when
        // its ColorInfo also carries a PQ or HLG transfer.
        if (mime != null && mime.startsWith(MimeTypes.VIDEO_DOLBY_VISION)) {
            return "Dolby Vision";
        }
        ColorInfo colorInfo = format.colorInfo;
        if (colorInfo == null) {
            return "";
        }
        int transfer = colorInfo.colorTransfer;
        if (transfer == C.COLOR_TRANSFER_HLG) {
            return "HLG";
        }
        if (transfer == C.COLOR_TRANSFER_ST2084) {
            // A PQ stream is HDR10, with or without static HDR metadata.
            return "HDR10";
        }
        // BT.2020 primaries without an HLG or PQ transfer are reported as generic HDR.
        if (colorInfo.colorSpace == C.COLOR_SPACE_BT2020) {
            return "HDR";
        }
        return "";
    }

    /**
     * Ranks a source label: 3 for format, track or extractor labels, 2 for decoder or
     * autodetection, 1 for estimator, 0 for null or anything else. Keywords are matched as
     * substrings in this order, so a label holding both "format" and "estimator" ranks 3, and a "
     * (SPS)" suffix does not change the rank.
     */
    public static int sourcePriority(String source) {
        if (source == null) {
            return 0;
        }
        String lower = source.toLowerCase(Locale.US);
        /**
         * Les entrées stockées par l'URL directe sont préfixées "urlcache/" : on
         * classe d'après leur origine réelle, encodée dans le reste de la valeur
         */
        if (lower.contains("urlcache")) {
            // The "urlcache" test matches anywhere in the label, but only leading "urlcache/"
            // prefixes are stripped before the origin is ranked.
            String origin = stripCachePrefix(source).toLowerCase(Locale.US);
            if (origin.contains("mediaextractor") || origin.contains("videoformat")
                    || origin.contains("videosize") || origin.contains("format")
                    || origin.contains("track")) {
                return 3;
            }
            if (origin.contains("decoder") || origin.contains("autodetection")) {
                return 2;
            }
            // Unlike a plain label, a cached entry with an unrecognized origin ranks 2 instead of
            // 0.
            return origin.contains("estimator") ? 1 : 2;
        }
        if (lower.contains("mediaextractor") || lower.contains("videoformat")
                || lower.contains("videosize") || lower.contains("format")
                || lower.contains("track")) {
            return 3;
        }
        if (lower.contains("decoder") || lower.contains("autodetection")) {
            return 2;
        }
        if (lower.contains("estimator")) {
            return 1;
        }
        return 0;
    }

    /**
     * a cache-aware sibling of {@link #isDecoderSource} must unwrap the "urlcache/"
     * prefix before classifying the entry
     */
    public static boolean isUrlCachedDecoderSource(String source) {
        // Null or empty gives false; the label must contain "urlcache" and its stripped origin
        // must name a decoder or autodetection.
        if (TextUtils.isEmpty(source)) {
            return false;
        }
        String lower = source.toLowerCase(Locale.US);
        if (!lower.contains("urlcache")) {
            return false;
        }
        String origin = stripCachePrefix(source).toLowerCase(Locale.US);
        return origin.contains("autodetection") || origin.contains("decoder");
    }

    /**
     * Inclusive: a difference exactly equal to delta counts as equal.
     */
    public static boolean approxEquals(float value, float reference, float delta) {
        return Math.abs(value - reference) <= delta;
    }

    /**
     * Matches the same keywords as priority 2, including labels that carry the "urlcache/" prefix.
     */
    public static boolean isDecoderSource(String source) {
        if (source == null) {
            return false;
        }
        String lower = source.toLowerCase(Locale.US);
        return lower.contains("decoder") || lower.contains("autodetection");
    }

    public static boolean isEstimatorSource(String source) {
        if (source == null) {
            return false;
        }
        String lower = source.toLowerCase(Locale.US);
        return lower.contains("estimator");
    }

    public static boolean isFormatSource(String source) {
        if (source == null) {
            return false;
        }
        String lower = source.toLowerCase(Locale.US);
        // Because "format" is matched on its own, any label containing it counts, "videoformat"
        // included.
        return lower.contains("mediaextractor") || lower.contains("videoformat")
                || lower.contains("videosize")
                || lower.contains("format")
                || lower.contains("track");
    }

    /**
     * Vrai si l'URL ne désigne ni un film, ni une série, ni un replay/timeshift
     */
    public static boolean isLiveUrl(String url) {
        // A URL counts as live unless it has a movie, series, timeshift, catchup or replay path
        // segment, a timeshift or catchup query key, or both a start= and a duration= marker; null
        // gives false.
        if (url == null) {
            return false;
        }
        String lower = url.toLowerCase();
        return !lower.contains("/movie/")
                && !lower.contains("/series/")
                && !lower.contains("/timeshift/")
                && !lower.contains("/catchup/")
                && !lower.contains("/replay/")
                && !lower.contains("timeshift=")
                && !lower.contains("catchup=")
                && !(lower.contains("start=") && lower.contains("duration="));
    }

    /**
     * Strips repeated leading "urlcache/" prefixes without regard to case, but stops when only the
     * prefix itself is left, so "urlcache/urlcache/Decoder" gives "Decoder" while "urlcache/"
     * comes back unchanged. Null gives an empty string.
     */
    public static String stripCachePrefix(String source) {
        if (source == null) {
            return "";
        }
        String working = source;
        String lower = working.toLowerCase(Locale.US);
        while (lower.startsWith("urlcache/") && working.length() > "urlcache/".length()) {
            working = working.substring("urlcache/".length());
            lower = working.toLowerCase(Locale.US);
        }
        return working;
    }

    public static void logPlaybackState(ExoPlayer exoPlayer) {
        if (exoPlayer == null) {
            return;
        }
        switch (exoPlayer.getPlaybackState()) {
            case Player.STATE_IDLE:
            case Player.STATE_BUFFERING:
            case Player.STATE_READY:
            case Player.STATE_ENDED:
                break;
            default:
                exoPlayer.getPlaybackState();
                break;
        }
    }

    /**
     * Updates the interlace flag before it forwards a rate, so a field rate carried in this same
     * Format is already doubled in onFrameRateCandidate.
     */
    public final void onFormatChanged(Format format, String source) {
        if (format == null) {
            return;
        }

        List<byte[]> initData = format.initializationData;
        // 0 : type de balayage inconnu, 2 : entrelacé
        int scanType = DialogHelper.parseScanType(format.sampleMimeType, initData);
        // An unknown scan type leaves the previous interlace flag in place.
        if (scanType != 0) {
            boolean newInterlaced = scanType == 2;
            if (newInterlaced != interlaced) {
                interlaced = newInterlaced;
                Log.i("AutoFramerateCtrl", newInterlaced
                        ? "Interlaced content detected; cadence compensation enabled"
                        : "Progressive content detected; standard cadence restored");
                // A change in scan type makes the enabled state re-read from preferences.
                refreshEnabledState();
            }
        }

        /**
         * Si le Format n'annonce pas de framerate, on le lit dans les données
         * d'initialisation (SPS)
         */
        float refreshFps = format.frameRate;
        String refreshSource = source;
        // A missing or non-positive frame rate falls back to the rate parsed from the SPS in the
        // initialization data; the label gains " (SPS)" only when that parse succeeds.
        if (refreshFps == Format.NO_VALUE || refreshFps <= 0) {
            List<byte[]> refreshInit = format.initializationData;
            float spsFps = DialogHelper.parseSpsFrameRate(format.sampleMimeType, refreshInit);
            if (spsFps > 0) {
                refreshSource = StringFormatter.concat(source, " (SPS)");
                refreshFps = spsFps;
            }
        }

        if (refreshFps != Format.NO_VALUE && refreshFps > 0) {
            // The estimator is seeded with the container rate only while it is enabled; the
            // candidate is passed on either way.
            if (estimator != null && isEstimatorEnabled()) {
                estimator.applyFrameRate(refreshFps);
            }
            onFrameRateCandidate(refreshSource, refreshFps);
        }
    }

    /**
     * Applique l'auto-framerate au lecteur courant
     */
    public final void applyAutoFramerate() {
        if (autoFramerate == null) {
            return;
        }
        // Both the player and its view must exist; otherwise nothing is refreshed or scheduled.
        if (host.player.exoPlayer == null || host.player.playerView == null) {
            return;
        }
        try {
            refreshEnabledState();
            String channelUrl = host.player.currentUrl;

            // Passing true makes the first check run after 500 ms instead of 1200 ms.
            schedulePoll(true);
        } catch (Exception e) {
            Log.e("AutoFramerateCtrl", "Erreur lors de l'application auto-framerate", e);
        }
    }

    /**
     * Nouvelle observation de framerate : filtrage selon la fiabilité de la
     * source, mise en cache et bascule éventuelle du mode d'affichage
     */
    public final void onFrameRateCandidate(String source, float candidateFps) {
        if (candidateFps <= 0) {
            return;
        }
        // guard absolu : aucun framerate sous 20 fps ne sera jamais appliqué
        if (candidateFps < 20.0f) {
            Log.d("AutoFramerateCtrl", String.format(Locale.US,
                    "Framerate ignoré car trop faible (%.3f fps) via %s", candidateFps, source));
            return;
        }

        // Decoder, autodetection and estimator values are always snapped to the nearest standard
        // rate; other sources keep their raw value unless it is within 0.45 fps of one. Example:
        // an estimator reading of 26.8 becomes 25.0, since 25.0 is 1.8 away and 29.97 is 3.17
        // away.
        boolean tolerateBigDelta = source != null && (source.toLowerCase(Locale.US).contains("decoder")
                || source.toLowerCase(Locale.US).contains("autodetection")
                || source.toLowerCase(Locale.US).contains("estimator"));

        // Arrondi vers un taux standard (forcé si la source est décodeur/estimator)
        float snapped = snapToStandardRate(candidateFps, tolerateBigDelta);

        /**
         * Interlaced content reports its per-field rate (50i announces 25), so
         * 23-31.5 cadences are doubled
         */
        if (interlaced && snapped > 0) {
            // Example for interlaced content: 25 becomes 50, 29.97 becomes 59.94 and 24 becomes
            // 48. A doubled value above 120 is discarded and the single rate is kept.
            boolean fieldCadence = (snapped >= 23.0f && snapped <= 31.5f)
                    || approxEquals(snapped, 25.0f, 0.6f)
                    || approxEquals(snapped, 29.97f, 0.6f)
                    || approxEquals(snapped, 30.0f, 0.6f);
            if (fieldCadence) {
                float framed = snapToStandardRate(snapped * 2.0f, true);
                if (framed > 0 && framed <= 120.0f) {
                    snapped = framed;
                }
            }
        }

        // Catches the 0 that snapToStandardRate returns for invalid input.
        if (!(snapped > 0)) {
            return;
        }
        boolean estimatorSource = isEstimatorSource(source);
        // Estimator values are dropped entirely while the estimator is disabled.
        if (estimatorSource && !isEstimatorEnabled()) {
            return;
        }

        int srcLevel = sourcePriority(source);
        int cachedLevel = sourcePriority(cachedSource);

        /**
         * If the currently cached source has higher priority (i.e. the decoder may
         * have reported a more reliable value), we ignore a poorer result to avoid
         * writing 25 fps while the decoder reports 50. Exception: if we haven't had
         * a meaningful value yet, allow any source
         */
        if (cachedFps > 0 && srcLevel < cachedLevel) {
            // An estimator value may replace a decoder rate that came from the URL cache, but only
            // once the 8 s cooldown is over and only when it differs by at least 0.9 fps. Example:
            // cached "urlcache/Decoder" at 25, estimator at 50, 9 s after the media reset, so the
            // override applies.
            boolean estimatorOverride = isEstimatorSource(source) && srcLevel < cachedLevel
                    && isUrlCachedDecoderSource(cachedSource)
                    && isSwitchCooldownOver()
                    && Math.abs(snapped - cachedFps) >= 0.9f;
            if (!estimatorOverride) {
                boolean allow = false;
                /**
                 * A decoder source may still replace a cached format source: shortly
                 * after a media change when the rates differ by 2 fps or more, or when
                 * it reports twice the cached rate
                 */
                if (srcLevel >= 2 && cachedLevel >= 3 && !isEstimatorSource(source)) {
                    // Example: a decoder reporting 50 over a cached format value of 25 is within
                    // 1.1 of twice the cached rate, so it is allowed at once. A decoder reporting
                    // 30 over 25 is not a double; the 5 fps gap passes the 2 fps test but is
                    // allowed only within 12 s of the media reset.
                    boolean doubled = cachedFps > 0 && snapped > cachedFps
                            && approxEquals(snapped, cachedFps * 2f, 1.1f);
                    if (!doubled) {
                        if (Math.abs(cachedFps - snapped) >= 2.0f) {
                            long now = SystemClock.elapsedRealtime();
                            if (mediaResetTime > 0 && now - mediaResetTime <= 12000L && isDecoderSource(source)) {
                                allow = true;
                            }
                        }
                    } else if (isFormatSource(cachedSource) && isDecoderSource(source)) {
                        allow = true;
                    }
                }
                // Anything the rules above did not allow is dropped, so a lower-priority source
                // cannot overwrite a better cached value.
                if (!allow) {
                    Log.d("AutoFramerateCtrl", "Framerate ignoré: source "
                            + source + " (prio " + srcLevel + ") moins fiable que "
                            + cachedSource + " (prio " + cachedLevel + ")");
                    return;
                }
            }
            if (estimatorOverride) {
                Log.i("AutoFramerateCtrl", String.format(Locale.US,
                        "Framerate estimator override cache: %s (%.3f) -> %s (%.3f)",
                        cachedSource, cachedFps, source, snapped));
            } else {
                Log.d("AutoFramerateCtrl", String.format(Locale.US,
                        "Framerate override: %s (%.3f) -> %s (%.3f) malgré prio inférieure",
                        cachedSource, cachedFps, source, snapped));
            }
        }

        // Les estimations proches de la valeur en cache sont ignorées
        if (isEstimatorSource(source)) {
            float delta = cachedFps > 0 ? Math.abs(snapped - cachedFps) : 0;
            long now = SystemClock.elapsedRealtime();

            // Example: cached 25 from a decoder (priority 2) and an estimator value of 26: the 1
            // fps gap is below the default 1.5, so it is dropped even if the URL-cache override
            // above matched.
            if (cachedFps > 0 && cachedLevel > srcLevel && delta < overrideDeltaFps) {
                Log.d("AutoFramerateCtrl", String.format(Locale.US,
                        "EstimatorSink ignoré: source actuelle %s plus fiable (delta=%.3f fps)",
                        cachedSource, delta));
                return;
            }

            // Example with the defaults: an estimator value of 24 against a cached 25, 3 s after
            // the last estimator update, is inside both the 2 fps and the 6000 ms limits and is
            // dropped.
            if (cachedFps > 0 && delta < jitterFps
                    && (now - lastCacheTime) < minIntervalMs) {
                Log.d("AutoFramerateCtrl", String.format(Locale.US,
                        "EstimatorSink ignoré: variation mineure (%.3f fps) dans la fenêtre de cache",
                        delta));
                return;
            }
        }

        float delta = cachedFps <= 0 ? 0 : Math.abs(snapped - cachedFps);
        // Differences of 0.3 fps or less count as the same rate.
        boolean changed = cachedFps <= 0 || delta > 0.3f;
        boolean sourceChanged = !TextUtils.equals(source, cachedSource);
        if (!changed) {
            // Same rate from a new label of equal or higher priority: the label and the URL cache
            // entry are updated, but cachedFps and the lock stay as they are.
            if (sourceChanged && srcLevel >= cachedLevel) {
                cachedSource = source;
                lastSwitchTime = SystemClock.elapsedRealtime();
                cacheFrameRate(snapped, source, srcLevel);
                host.refreshOverlay();
            }
            return;
        }

        {
            float oldFps = cachedFps;
            String oldSource = cachedSource;

            cachedFps = snapped;
            cachedSource = source;

            lastSwitchTime = SystemClock.elapsedRealtime();
            // The URL cache has its own priority rules, so this write may be refused even though
            // cachedFps was updated.
            cacheFrameRate(snapped, source, srcLevel);

            // Marquer uniquement les estimations pour la temporisation
            if (estimatorSource) {
                lastCacheTime = SystemClock.elapsedRealtime();
            } else {
                lastCacheTime = 0; // Réinitialisé sinon
            }

            host.refreshOverlay();

            // Annuler la vérification périodique en attente
            Handler mainHandler = getMainHandler();
            mainHandler.removeCallbacks(pollRunnable);

            boolean isFirstSeen = oldFps <= 0;
            boolean isSignificantChange = Math.abs(snapped - oldFps) >= 1.0f;
            boolean isNewSource = !source.equals(oldSource);
            if (isFirstSeen || isSignificantChange || isNewSource) {
                Log.i("AutoFramerateCtrl", String.format(Locale.US,
                        "Framerate détecté via %s: %.3f", source, snapped));
            }

            // The cached rate and overlay change even when auto-framerate is off; only the display
            // switch is skipped.
            if (autoFramerate == null || !autoFramerate.autoFramerateEnabled) {
                return;
            }

            // Verrouiller la référence sur la source la plus fiable émise
            if (locked && Math.abs(snapped - lockReferenceFps) <= 0.5f) {
                int refPriority = sourcePriority(source);
                int lockedPriority = sourcePriority(lockReferenceSource);
                if (refPriority > lockedPriority) {
                    lockReferenceSource = source;
                }
            }

            boolean safeToSwitch;
            String lowerSource = source.toLowerCase(Locale.US);
            // A manual label bypasses every lock rule.
            boolean manualTarget = lowerSource.contains("manual") || lowerSource.contains("manuelle");

            if (!locked || manualTarget) {
                safeToSwitch = true;
            } else {
                /**
                 * Avoid flapping between multiples when the lock came from a less
                 * reliable source. A rate already within tolerance of the lock
                 * reference is ignored
                 */
                boolean goodMultiple = lockReferenceFps > 0 && snapped > lockReferenceFps
                        && approxEquals(snapped, lockReferenceFps * 2f, 1.1f);
                // Under a lock, a decoder value that doubles a format-based reference is allowed,
                // e.g. a reference of 25 from the format and 50 from the decoder.
                safeToSwitch = goodMultiple && isFormatSource(lockReferenceSource)
                        && isDecoderSource(source);
                // A value within 0.5 fps of the reference never switches under a lock.
                boolean nearLock = approxEquals(snapped, lockReferenceFps, 0.5f);
                if (!safeToSwitch && !nearLock && isEstimatorSource(source)) {
                    // Estimator values pass a lock only past the 8 s cooldown and at least 0.9 fps
                    // from a decoder-based reference, or within 12 s of the reset and at least 2
                    // fps from an estimator-based reference.
                    if (locked && lockReferenceFps > 0
                            && (isUrlCachedDecoderSource(lockReferenceSource) || isDecoderSource(lockReferenceSource))
                            && isSwitchCooldownOver()
                            && Math.abs(snapped - lockReferenceFps) >= 0.9f) {
                        safeToSwitch = true;
                    } else if (isEstimatorSource(lockReferenceSource) && mediaResetTime > 0
                            && Math.abs(snapped - lockReferenceFps) >= 2.0f
                            && SystemClock.elapsedRealtime() - mediaResetTime <= 12000L) {
                        safeToSwitch = true;
                    }
                } else if (!safeToSwitch && !nearLock && sourcePriority(source) >= 2) {
                    boolean strong = sourcePriority(source) >= 2;
                    boolean prevWeak = isEstimatorSource(lockReferenceSource)
                            || TextUtils.isEmpty(lockReferenceSource);
                    // A decoder value replaces a format-based reference only within 12 s of the
                    // reset and at least 2 fps away. Against an estimator-based or empty
                    // reference, any source of priority 2 or more switches once it is at least 0.8
                    // fps away.
                    if (strong && isFormatSource(lockReferenceSource) && isDecoderSource(source)
                            && Math.abs(snapped - lockReferenceFps) >= 2.0f && mediaResetTime > 0
                            && SystemClock.elapsedRealtime() - mediaResetTime <= 12000L) {
                        safeToSwitch = true;
                    } else if (strong && prevWeak && Math.abs(snapped - lockReferenceFps) >= 0.8f) {
                        safeToSwitch = true;
                    }
                }
            }

            if (!safeToSwitch) {
                Log.d("AutoFramerateCtrl", "Auto-framerate ignore (lock) via " + source);
                return;
            }

            // A newer decision replaces a queued switch instead of stacking a second one.
            if (pendingSwitch != null) {
                mainHandler.removeCallbacks(pendingSwitch);
                pendingSwitch = null;
            }

            lockedSource = source;
            lockedFps = snapped;
            // With no media reset stamped, the delay stays 0 and the task is posted immediately.
            long applyDelay = 0;

            /**
             * Délai minimal après un changement de média (préférence, 3000 ms par défaut)
             */
            if (mediaResetTime > 0) {
                long sinceReset = SystemClock.elapsedRealtime() - mediaResetTime;
                long userDelay = 3000L;
                try {
                    SharedPreferences prefs = (SharedPreferences) AppPreferences.getInstance(host.player)
                            .preferences;
                    long pref = prefs.getLong("auto_framerate_switch_delay_ms", 3000L);
                    // Only 1000, 3000 and 5000 ms are accepted; any other stored value, or a
                    // failed read, keeps the 3000 ms default.
                    if (pref == 1000L || pref == 3000L || pref == 5000L) {
                        userDelay = pref;
                    }
                } catch (Exception ignored) {
                    // keep default
                }

                // Only the unused part of the delay is waited. Example: reset 1200 ms ago with a
                // 3000 ms setting gives 1800 ms; once 3000 ms have passed the delay is 0.
                if (userDelay > 0 && userDelay - sinceReset > 0) {
                    applyDelay = Math.max(0, userDelay - sinceReset);
                }
                // estimator cautious floor
                if (estimatorSource) {
                    // Estimator values wait at least until 1500 ms after the reset. Example: 400
                    // ms after the reset with a 1000 ms setting, the delay is max(600, 1100) =
                    // 1100 ms.
                    long floor = 1500L;
                    if (floor - sinceReset > 0) {
                        applyDelay = Math.max(applyDelay, floor - sinceReset);
                    }
                }
            }

            FramerateApplyTask applyRunnable = new FramerateApplyTask(this, snapped, source);
            pendingSwitch = applyRunnable;
            if (applyDelay > 0) {
                mainHandler.postDelayed(applyRunnable, applyDelay);
            } else {
                mainHandler.post(applyRunnable);
            }
        }
    }

    /**
     * Attache le contrôleur (listener analytics et estimator) au lecteur
     */
    public final void attachToPlayer(ExoPlayer newPlayer) {
        // Recharger les paramètres de réglage
        loadTuningParams();
        // Tuning parameters are reloaded even when the player is null.
        if (newPlayer == null) {
            return;
        }
        // Détacher automatiquement l'ancien s'il diffère
        ExoPlayer currentPlayer = player;
        if (currentPlayer != null && currentPlayer != newPlayer) {
            // The previous player is detached without resetting the estimator's buffers.
            detachFromPlayer(currentPlayer, false);
        }
        try {
            EstimatorAnalyticsListener listener = analyticsListener;
            if (listener == null) {
                listener = new EstimatorAnalyticsListener(this);
                analyticsListener = listener;
            }
            EstimatorAnalyticsListener currentListener = analyticsListener;
            if (currentListener != null) {
                // The listener is removed before it is added, so attaching the same player twice
                // leaves it registered once.
                newPlayer.removeAnalyticsListener(currentListener);
            }
            newPlayer.addAnalyticsListener(listener);
            player = newPlayer;
            FrameRateEstimator frameRateEstimator = estimator;

            if (frameRateEstimator != null && isEstimatorEnabled()) {
                frameRateEstimator = estimator;
                if (frameRateEstimator != null) {
                    ExoPlayer attached = frameRateEstimator.player;
                    // The estimator moves only when it is attached somewhere else; it is detached
                    // from its old player, which may be null, before it is hooked to the new one.
                    if (attached != newPlayer) {
                        frameRateEstimator.detachFromPlayer(attached);
                        newPlayer.setVideoFrameMetadataListener(frameRateEstimator);
                        Log.d(frameRateEstimator.tag, "FrameRateEstimator attachToPlayer");
                        frameRateEstimator.player = newPlayer;
                    }
                }
            } else if (estimator != null) {
                // With the estimator disabled, it is detached from the new player so that it
                // receives no frame metadata.
                estimator.detachFromPlayer(newPlayer);
            }
            refreshEnabledState();
        } catch (Exception e) {
            Log.e("AutoFramerateCtrl", "Erreur lors de l'attachement auto-framerate", e);
        }
    }

    /**
     * Relit les préférences du switch auto-framerate et synchronise l'état interne
     * avec le gestionnaire.
     */
    public final void refreshEnabledState() {
        boolean enabled;
        try {
            PlaybackSession manager = autoFramerate;
            if (manager == null) {
                return;
            }
            // Any non-zero mode counts as enabled. The session flag is written only when it
            // differs, and active is then recomputed with the device check.
            enabled = AppPreferences.getInstance(host.player).getAutoFramerateMode() != 0;
            if (autoFramerate.autoFramerateEnabled != enabled) {
                autoFramerate.setAutoFramerateEnabled(enabled);
            }
            setAutoFramerateEnabled(enabled);
        } catch (Exception e) {
            Log.w("AutoFramerateCtrl", "Impossible d'appliquer le mode auto-framerate depuis les préférences", e);
        }
    }

    public final void detachFromPlayer(ExoPlayer target, boolean resetState) {
        // A null target means the currently attached player.
        ExoPlayer playerToUse = target != null ? target : player;
        // Retirer l'AnalyticsListener systématiquement
        if (playerToUse != null) {
            EstimatorAnalyticsListener listener;
            listener = analyticsListener;
            if (listener != null) {
                try {
                    playerToUse.removeAnalyticsListener(listener);
                } catch (Exception ignored) {
                }
            }
        }
        // Détacher le FrameRateEstimator si attaché à ce player
        FrameRateEstimator currentEstimator = estimator;
        if (currentEstimator != null && playerToUse != null) {
            try {
                currentEstimator.detachFromPlayer(playerToUse);
            } catch (Exception ignored) {
            }
        }
        // Reset éventuel des buffers de l'estimator
        FrameRateEstimator frameRateEstimator = estimator;
        if (frameRateEstimator != null && resetState) {
            frameRateEstimator.reset();
        }
        // The player field is cleared only when the detached player is the current one.
        if (playerToUse == player) {
            player = null;
        }
        // annuler toute application différée
        if (pendingSwitch != null) {
            getMainHandler().removeCallbacks(pendingSwitch);
            pendingSwitch = null;
        }
    }

    /**
     * Handler du thread principal, partagé avec l'activité
     */
    public final Handler getMainHandler() {
        // The handler is created on the main looper on first use and stored on the activity, so
        // every task posted here runs on the UI thread and any of them can be removed through it.
        PlayerControls controls = host;
        int[] table = VideoPlayerActivity_TV.intTable;
        VideoPlayerActivity_TV player = controls.player;
        if (player.mainHandler == null) {
            player.mainHandler = new Handler(Looper.getMainLooper());
        }
        return player.mainHandler;
    }

    /**
     * Entrée de cache récente (moins de 15 min) pour l'URL courante
     */
    public final CachedFramerate findRecentEntry() {
        // Entries older than 900000 ms (15 min) are removed on read and null is returned, as it is
        // for an empty URL.
        String url = host.player.currentUrl;
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        long now = SystemClock.elapsedRealtime();
        synchronized (cache) {
            CachedFramerate entry = (CachedFramerate) cache.get(url);
            if (entry != null) {
                boolean isFresh = (now - entry.timestamp) <= 900_000L;
                if (isFresh) {
                    return entry;
                }
                cache.remove(url);
            }
        }
        return null;
    }

    /**
     * True once 8 s have passed since the last media reset (or, failing that,
     * since the last source switch)
     */
    public final boolean isSwitchCooldownOver() {
        // The media reset stamp takes precedence over lastSwitchTime; with neither set the
        // cooldown is never over.
        long now = SystemClock.elapsedRealtime();
        if (mediaResetTime > 0) {
            return (now - mediaResetTime) >= 8000L;
        }
        if (lastSwitchTime > 0) {
            return (now - lastSwitchTime) >= 8000L;
        }
        return false;
    }

    /**
     * Charge les paramètres de réglage depuis les préférences, puis crée
     * l'estimator et le gestionnaire auto-framerate si besoin
     */
    public final void loadTuningParams() {
        PlayerControls controls = host;
        PlayerControls context = controls;
        Handler handler = getMainHandler();
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.player);
            float jitter = prefs.getFloat("pref_framerate_jitter_fps", 2.0f);
            if (Float.isNaN(jitter) || Float.isInfinite(jitter)) {
                jitter = 2.0f;
            }
            // NaN or infinite falls back to 2.0; the value is then clamped to 0.1–5, so a stored 8
            // becomes 5.
            jitterFps = Math.max(0.1f, Math.min(5.0f, jitter));

            long interval = prefs.getLong("pref_framerate_min_interval_ms", 6000L);
            minIntervalMs = Math.max(500, Math.min(60000, interval));
            if (minIntervalMs <= 0) {
                minIntervalMs = 6000L;
            }

            float override = prefs.getFloat("pref_framerate_override_delta_fps", 1.5f);
            if (Float.isNaN(override) || Float.isInfinite(override)) {
                override = 1.5f;
            }
            overrideDeltaFps = Math.max(0.1f, Math.min(5.0f, override));

            // getInt is widened to long for the clamp to 1–12 and then narrowed back.
            long smooth = prefs.getInt("pref_framerate_smooth_window", 5);
            smoothWindow = (int) Math.max(1, Math.min(12, smooth));
            if (smoothWindow <= 0) {
                smoothWindow = 5;
            }

            int minSamples = prefs.getInt("pref_framerate_smooth_min_samples", 3);
            // The minimum is capped by the window: window 4 with a stored 6 gives 4.
            smoothMinSamples = (int) Math.max(1, Math.min(smoothWindow, minSamples));
            if (smoothMinSamples <= 0) {
                smoothMinSamples = 3;
            }
        } catch (Exception e) {
            Log.w("AutoFramerateCtrl", "Framerate tuning parameters reverted to defaults", e);
            jitterFps = 2.0f;
            minIntervalMs = 6000L;
            overrideDeltaFps = 1.5f;
            smoothWindow = 5;
            smoothMinSamples = 3;
        }

        FrameRateEstimator frameRateEstimator = estimator;
        // The estimator is created only on the first call and reused afterwards, so its sinks stay
        // bound to this controller.
        if (frameRateEstimator == null) {
            CallbackRouter handlerCallback = new CallbackRouter(this, 13);
            frameRateEstimator = new FrameRateEstimator(
                    new EstimatorSink(this),
                    handlerCallback,
                    new EstimatorSink(this),
                    "AutoFramerateCtrl");
            estimator = frameRateEstimator;
        }

        // manager auto-framerate (préférences + helper de capacités)
        try {
            PlaybackSession manager = autoFramerate;
            if (manager == null) {
                // The session is created once; the enabled state is re-read from preferences on
                // every call.
                manager = new PlaybackSession(context.player);
                autoFramerate = manager;
            }
            boolean enabled = AppPreferences.getInstance(context.player).getAutoFramerateMode() != 0;
            setAutoFramerateEnabled(enabled);

            // historique
            PlaybackSession aframerateManager = autoFramerate;
            // A new history listener replaces the previous one on each call.
            aframerateManager.listener = new ChannelHistoryManager(this, 12);

            Log.d("AutoFramerateCtrl", "AutoFramerateManager initialisé - Support: "
                    + autoFramerate.getSupportDescription());
        } catch (Exception e) {
            Log.e("AutoFramerateCtrl", "Erreur lors de l'initialisation de l'auto-framerate", e);
        }
    }

    public final void cacheFrameRate(float snapped, String source, int priority) {
        // Zero, negative, NaN and priority-0 labels are never cached; NaN already fails the first
        // test.
        if (!(snapped > 0) || priority <= 0) {
            return;
        }
        if (snapped <= 0f || Float.isNaN(snapped) || Float.isInfinite(snapped)) {
            return;
        }
        boolean standard = false;
        // Only values within 0.05 of a standard rate are stored, so raw unsnapped values from
        // format sources stay out of the cache.
        for (float rate : STANDARD_RATES) {
            if (approxEquals(snapped, rate, 0.05f)) {
                standard = true;
                break;
            }
        }
        if (!standard) {
            return;
        }

        String url = host.player.currentUrl;
        if (TextUtils.isEmpty(url)) {
            return;
        }

        String normalizedSource = stripCachePrefix(source);
        long now = SystemClock.elapsedRealtime();

        synchronized (cache) {
            CachedFramerate existing = (CachedFramerate) cache.get(url);
            if (existing != null) {
                boolean recent = (now - existing.timestamp) <= 900_000L;
                // A recent entry with a higher priority is kept; for example a stored 50 at
                // priority 3 is not replaced by 25 at priority 2. An identical recent entry is not
                // rewritten, and a stale or lower-priority one is overwritten.
                if (recent && existing.priority > priority) {
                    return;
                }
                if (recent && existing.priority == priority && Math.abs(existing.fps - snapped) < 0.01f
                        && TextUtils.equals(existing.source, normalizedSource)) {
                    return;
                }
            }
            // The label is stored without its "urlcache/" prefixes, and the time stamp is
            // elapsedRealtime, so entries can only be aged within the same boot.
            cache.put(url, new CachedFramerate(snapped, normalizedSource, priority, now));
        }
    }

    /**
     * Clears the lock reference and cancels any queued switch; the reason is used only in the log.
     */
    public final void resetLock(String reason) {
        locked = false;
        lockReferenceFps = 0f;
        lockReferenceSource = "";
        lockedSource = null;
        lockedFps = 0f;
        if (pendingSwitch != null) {
            getMainHandler().removeCallbacks(pendingSwitch);
            pendingSwitch = null;
        }
        Log.d("AutoFramerateCtrl", "Auto-framerate lock reset (" + reason + ")");
    }

    /**
     * Réinitialise l'état de détection pour un nouveau média
     */
    public final void resetState() {
        PlayerControls controls = host;
        PlayerControls state = controls;
        String stream = state.player.currentUrl;
        // Public FPS reset
        cachedFps = 0f;
        cachedSource = "";
        lastSwitchTime = 0L;
        state.refreshOverlay();
        // FrameRateEstimator state
        FrameRateEstimator currentEstimator = estimator;
        if (currentEstimator != null) {
            currentEstimator.reset();
        }
        // PlaybackSession (enabled flag conservé)
        PlaybackSession playbackSession = autoFramerate;
        if (playbackSession != null) {
            // Only the change time is cleared; the session's enabled flag is kept.
            playbackSession.lastChangeTimeMillis = 0L;
        }
        attachPending = false;
        // lifecycle poll tasks
        getMainHandler().removeCallbacks(pollRunnable);
        lastEventTime = -1L;
        lastSampleTime = 0L;
        lastCacheTime = 0L;
        // Opens the 12 s override windows, restarts the 8 s cooldown and becomes the base for the
        // apply delay.
        mediaResetTime = SystemClock.elapsedRealtime();
        resetLock("media");
    }

    // Vrai si l'estimator doit tourner (auto-framerate actif ou demandé) et n'est pas désactivé dans les préférences
    public final boolean isEstimatorEnabled() {
        // The preference is read on every call, so toggling it takes effect at the next candidate
        // without a restart.
        PlaybackSession playbackSession = autoFramerate;
        PlayerControls display = host;
        if (!(playbackSession != null && playbackSession.autoFramerateEnabled)) {
            if (!display.player.estimatorRequested) {
                return false;
            }
        }
        android.content.SharedPreferences prefs =
                (android.content.SharedPreferences) AppPreferences.getInstance(display.player).preferences;
        boolean disabled = prefs.getBoolean("framerate_estimator_disabled", false);
        return !disabled;
    }

    /**
     * If auto-framerate is enabled (or the estimator is requested), schedule a
     * timed check; otherwise cancel it
     */
    public final void schedulePoll(boolean resetAttempts) {
        // Polling runs when auto-framerate is enabled or the activity requests the estimator;
        // otherwise any pending poll is cancelled.
        FramerateController active = (this.autoFramerate != null && this.autoFramerate.autoFramerateEnabled)
                || this.host.player.estimatorRequested
                ? this
                : null;
        if (active == null) {
            getMainHandler().removeCallbacks(pollRunnable);
            return;
        }
        logPlaybackState(this.host.player.exoPlayer);
        Handler handler = getMainHandler();
        // Removing before posting leaves at most one poll pending; pollAttempts is reset whatever
        // the argument is.
        handler.removeCallbacks(pollRunnable);
        pollAttempts = 0;
        handler.postDelayed(pollRunnable, (resetAttempts ? 500L : 1200L));
    }

    /**
     * Active ou désactive l'auto-framerate si l'appareil le permet pour ce flux
     */
    public final void setAutoFramerateEnabled(boolean enabled) {
        if (autoFramerate == null) {
            return;
        }
        PlayerControls controls = host;
        PlayerControls controls1 = controls;
        VideoPlayerActivity_TV activity;
        PlaybackSession tmp = autoFramerate;
        // active needs both the requested state and device support for the current URL, so it can
        // be false while autoFramerateEnabled is true.
        tmp.active = enabled && DeviceSupport.isAutoFramerateSupported(activity = controls1.player,
                activity.currentUrl);
    }
}
