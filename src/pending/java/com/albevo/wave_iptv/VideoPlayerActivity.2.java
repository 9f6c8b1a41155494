package com.albevo.wave_iptv;
import android.media.MediaCodec;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.Tracks;
import androidx.media3.common.VideoSize;
import androidx.media3.common.audio.AudioProcessor;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.audio.AudioCapabilities;
import androidx.media3.exoplayer.audio.AudioSink;
import androidx.media3.exoplayer.audio.DefaultAudioSink;
import androidx.media3.exoplayer.mediacodec.MediaCodecRenderer;
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector;
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.exoplayer.video.MediaCodecVideoDecoderException;
import androidx.media3.ui.SubtitleView;
import com.google.common.collect.ImmutableList;
import com.albevo.wave_iptv.ui.views.PreviewDotsLoadingView;

import app.epg.PlaybackSession;
import app.epg.PlayerTaskRunnable;
import app.epg.PlayerTask;
import app.epg.PlayerTickTask;
import app.epg.AudioOffsetProcessor;
import app.epg.VideoDecoderSelector;
import app.epg.SoftwareDecoderSelector;
import playback.TrackCandidate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import logging.DebugLogger;

import tracks.GroupTrackRef;

import app.util.AppPreferences;
import app.util.OverlayHost;

import app.analytics.DpadSeekController;
import app.analytics.PlayerDiagnostics;

// This file holds part of the VideoPlayerActivity class: the audio sink and codec selector setup,
// the playback error handlers, and the audio, video and subtitle track pickers. The members it uses
// that are declared elsewhere in the class are:
//   public static void keepTrackSettings(DefaultAudioSink.Builder builder)
//   public static boolean isHardwareDecodeBlocked()
//   public static boolean isForcedSubtitle(Format format)
//   public static boolean containsForcedKeyword(String s)
//   public static boolean matchesLanguage(Format format, Set set)
//   public static String normalizeLocale(String s)
//   public static Throwable getRootCause(PlaybackException e1)
//   public static String toHlsUrl(String s)
//   public static String iso3ToLanguage(String s)
//   public static boolean isBetterQuality(Format format, Format format1)
//   public static String getHdrType(Format format)
//   public static String getResolutionLabel(VideoSize size)
//   public static AudioCapabilities withStereoFallback(AudioCapabilities capabilities)
//   public final void seekTo(long l)
//   public final boolean isPassthroughEnabled()
//   public final void recoverFrameRate(String s)
//   public final String formatVideoInfo(String s)
//   public final void logFallback(String s)
//   public final boolean isAfrActive()
public class VideoPlayerActivity extends BaseActivity implements OverlayHost {

    public static final String[] subtitleKeywords = {"forced", "forcé", "forç", "forz", "oblig", "obblig"};
    public SubtitleView subtitleView;
    public PlayerTickTask primaryTickTask;
    public TextView episodeTitleView;
    public DefaultTrackSelector trackSelector;
    public LinearLayout infoLayout;
    public PreviewDotsLoadingView loadingView;
    public LinearLayout audioSettingsButton;
    public AppDatabase database;
    public LinearLayout afrSettingsButton;
    public AudioOffsetProcessor audioProcessor;
    public FilmEntity film;
    public TextView infoBarDetail;
    public EpisodeEntity episode;
    public TextView afrInfoView;
    public AudioCapabilities audioCapabilities;
    public boolean audioPassthrough;
    public boolean audioFallbackPcm;
    public boolean passthroughLocked;
    public boolean preferSoftwareAudioDecoders;
    public boolean afrEnabled;
    public Map episodesBySeason;
    public PlaybackSession frameRateHelper;
    public String currentVideoUrl;
    public PlayerTickTask secondaryTickTask;
    public View controlsView;
    public TextView videoInfoView;
    public TextView audioInfoView;
    public ExoPlayer player;
    public PlayerTaskRunnable autoHideTask;
    public float frameRate = -1.0F;
    public final Handler handler = new Handler();
    public final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();
    public boolean resumed = false;
    public boolean afrWasPlaying = false;
    public int afrRetries = 0;
    public boolean closing = false;
    public boolean backPressHandled = false;
    public boolean softwareDecoderFallback;
    public boolean dialogShowing;
    public String originalVideoUrl;
    public String videoSizeInfo;
    public boolean watchedFlag;
    public long startTimeMs;
    public int audioTrackIndex;
    public final DpadSeekController dpadSeekController;
    public long lastPosition;
    public long bufferedPositionMs;
    public boolean urlFallbackTried;
    public boolean autoSubtitlesEnabled;
    public boolean softwareFallbackTried;
    public boolean pendingDecoderRetry;
    public long lastActionTimeMs;
    public String currentUri;
    public final PlayerDiagnostics diagnostics;
    public final HashSet failedTracks;
    public ExecutorService taskExecutor;
    public boolean subtitlesConnected;

    public static DefaultAudioSink createAudioSink(VideoPlayerActivity activity) {
        DefaultAudioSink.Builder builder = new DefaultAudioSink.Builder()
                .setEnableFloatOutput(false)
                .setEnableAudioTrackPlaybackParams(false);
        keepTrackSettings(builder);

        boolean tryPassthrough = activity.isPassthroughEnabled();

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
            keepTrackSettings(fallbackBuilder);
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
            if (activity.isPassthroughEnabled()) {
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
        if (activity.dialogShowing || isHardwareDecodeBlocked()) {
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
                        activity.recoverFrameRate(source + "-playWhenReady:" + reason);
                        activity.seekTo(0L);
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
            activity.logFallback("audio-passthrough-fallback");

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
                    String iso2 = iso3ToLanguage(part);
                    if (!TextUtils.isEmpty(iso2)) {
                        variants.add(iso2);
                    }
                }
            }
        }
        if (normalized.length() == 3) {
            String iso2 = iso3ToLanguage(normalized);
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
            return isForcedSubtitle(format);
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
    public static TrackCandidate findBestVideoTrack(Tracks tracks, boolean wantHdr) {
        TrackCandidate best = null;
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
                TrackCandidate candidate = new TrackCandidate(group, ImmutableList.copyOf(indices), bestFormat);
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
                if (!isForcedSubtitle(format)) continue;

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
                if (isForcedSubtitle(format)) continue;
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
}
