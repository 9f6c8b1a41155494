/*
 * Collects playback diagnostics for an ExoPlayer and turns them into multi-line text sections for
 * display. The instance fields are the shared state: dropped-frame and underrun counters,
 * last-seen video and audio formats, decoder names and init times, bandwidth estimate and audio
 * session id. The PlayerAnalyticsListener built in the field initializer is handed this instance.
 * attachPlayer and detachPlayer move that one listener between players, and reset clears the state
 * between sessions. buildReport reads the fields together with a live player and system services
 * to fill every report section, using buildNetworkInfo for the network part. The static helpers
 * put the localized not-available text in place of missing values.
 */
package app.analytics;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.display.DisplayManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.media3.common.C;
import androidx.media3.common.DeviceInfo;
import androidx.media3.common.Format;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.Player;
import androidx.media3.common.Tracks;
import androidx.media3.common.VideoSize;
import androidx.media3.common.util.Util;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.audio.AudioCapabilities;

import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Formatter;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import codec.VideoCodecUtils;

import app.dialog.AppDialog;

import app.util.AppUtils;
import app.util.DeviceSupport;
import app.util.HotSwapProbe;

/**
 * Holds ExoPlayer diagnostic state (counters, decoder info, formats, etc.)
 * and owns the AnalyticsListener registration.
 */
public final class PlayerDiagnostics {

    // Audio encodings probed against AudioCapabilities for the diagnostics summary.
    public static final int[] audioEncodings = new int[]{
            2,  // PCM 16-bit
            21, // PCM 24-bit
            22, // PCM 32-bit
            4,  // PCM float
            5,  // AC-3
            6,  // E-AC-3
            18, // E-AC-3 JOC
            7,  // DTS
            8,  // DTS-HD
            14, // Dolby TrueHD
            17  // AC-4
    };

    /**
     * Player the analytics listener is currently registered on. Only attachPlayer sets it, and
     * detachPlayer clears it only when the detached player is this one. buildReport and
     * buildNetworkInfo take their own player argument and do not read this field.
     */
    public ExoPlayer player;
    public AppDialog listener;
    /**
     * Last-seen formats, kept so buildReport can still describe a track when the player's
     * getVideoFormat or getAudioFormat returns null. They are volatile because they may be read
     * from a different thread than the one that writes them. reset sets both back to null.
     */
    public volatile Format lastVideoFormat;
    public volatile Format lastAudioFormat;

    /**
     * Running totals since the last reset. buildReport prints them as "lifetime" values, and reset
     * sets them back to zero regardless of its argument.
     */
    public final AtomicInteger droppedFrames = new AtomicInteger();
    public final AtomicInteger audioUnderruns = new AtomicInteger();
    /**
     * "unknown" is a real string, not null, so orNotAvailable passes it through and the report
     * prints "unknown" literally rather than the not-available text.
     */
    public volatile String videoDecoderName = "unknown";
    /**
     * C.TIME_UNSET marks "no init time known". While it holds, buildReport leaves out the "(init N
     * ms)" suffix after the decoder name.
     */
    public volatile long videoInitTimeMs = C.TIME_UNSET;
    public volatile String audioDecoderName = "unknown";
    public volatile long audioInitTimeMs = C.TIME_UNSET;
    /**
     * Starts at C.RATE_UNSET_INT, which is negative. formatBandwidth prints the not-available text
     * for any value that is not positive, so this unset state shows as N/A.
     */
    public volatile long bandwidthEstimate = C.RATE_UNSET_INT;
    /**
     * Zero means no session. buildReport prints the not-available text instead of the number
     * whenever this is 0.
     */
    public volatile int audioSessionId = 0;

    /**
     * Final, so the same listener object is added to each new player and removed from the old one.
     * That is what lets removeAnalyticsListener find it again.
     */
    public final PlayerAnalyticsListener analyticsListener = new PlayerAnalyticsListener(this);

    /**
     * Picks a height of half the scroll view, at least 200 px, and no taller than its first
     * child's content. Example: view 900 px and child 300 px gives 450, then max(450, 200) = 450,
     * then min(450, 300) = 300. With a child of 120 px the cap wins over the floor and 120 is
     * returned.
     */
    public static int computeScrollHeight(NestedScrollView sv) {
        int minViewPx = 200;
        // With no child, or a child not yet measured, maxHeight is 0 and the cap at the end is
        // skipped.
        int maxHeight = sv.getChildCount() > 0 ? sv.getChildAt(0).getHeight() : 0;
        int svHeight = sv.getHeight();
        // A view that has not been laid out yet reports height 0, so the 200 px minimum is
        // returned directly.
        if (svHeight <= 0) return minViewPx;
        int desired = svHeight / 2;
        desired = Math.max(desired, minViewPx);
        if (maxHeight > 0) desired = Math.min(desired, maxHeight);
        return desired;
    }

    /**
     * Returns false without changes for null or for the already attached player, so the listener
     * is never added twice to the same player. Otherwise it returns true after switching.
     */
    public final boolean attachPlayer(ExoPlayer p) {
        if (p == null || p == player) return false;
        if (player != null) {
            // The listener is removed from the previous player first, so only one player feeds
            // this shared state at a time.
            player.removeAnalyticsListener(analyticsListener);
        }
        p.addAnalyticsListener(analyticsListener);
        player = p;
        return true;
    }

    /** Returns true if the activity is not finishing/destroyed. */
    public static boolean isActivityAlive(VideoPlayerActivity_TV activity) {
        // Both checks are needed: isFinishing is true while teardown is pending, and isDestroyed
        // is true only after onDestroy.
        return !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * Only null or "" is replaced by the localized N/A text. Whitespace-only strings and
     * placeholders such as "unknown" are returned unchanged.
     */
    public static String orNotAvailable(Context context, String value) {
        return TextUtils.isEmpty(value) ? context.getString(R.string.text_na_uppercase) : value;
    }

    /**
     * Walks the view tree depth-first. It restyles each TextView with AppUtils.applyFontFamily and
     * recurses into every ViewGroup child, so nested layouts are covered. A null view ends that
     * branch.
     */
    public static void applyToTextViews(View view) {
        if (view == null) return;
        if (view instanceof TextView) {
            AppUtils.applyFontFamily((TextView) view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyToTextViews(group.getChildAt(i));
            }
        }
    }

    /**
     * Combines MIME type and codecs string, treating null fields as empty. Example: "video/avc"
     * and "avc1.640028" give "video/avc (avc1.640028)". Codecs alone returns just the codecs, MIME
     * alone returns just the MIME, and neither (or a null format) gives N/A.
     */
    public static String formatCodec(Context context, Format format) {
        if (format == null) {
            return context.getString(R.string.text_na_uppercase);
        }
        String mime = format.sampleMimeType == null ? "" : format.sampleMimeType;
        String codecs = format.codecs == null ? "" : format.codecs;
        if (!TextUtils.isEmpty(codecs)) {
            if (!TextUtils.isEmpty(mime)) {
                return mime + " (" + codecs + ")";
            }
            return codecs;
        }
        if (TextUtils.isEmpty(mime)) {
            return context.getString(R.string.text_na_uppercase);
        }
        return mime;
    }

    /**
     * Negative times, which include C.TIME_UNSET and unknown durations, become N/A. Other values
     * go through Util.getStringForTime with a fresh builder and Formatter on each call, so calls
     * share no buffer.
     */
    public static String formatTime(Context context, Locale locale, long timeMs) {
        if (timeMs == C.TIME_UNSET || timeMs < 0) {
            return context.getString(R.string.text_na_uppercase);
        }
        return Util.getStringForTime(new StringBuilder(), new Formatter(locale), timeMs);
    }

    /**
     * Converts bits per second to megabits by dividing by 1,000,000. For example 2,500,000 becomes
     * 2.5, which is passed to the text_mbps_format resource. Zero or negative input returns N/A.
     */
    public static String formatBandwidth(Context context, Locale locale, long bitsPerSecond) {
        if (bitsPerSecond <= 0) {
            return context.getString(R.string.text_na_uppercase);
        }
        double mbps = bitsPerSecond / 1_000_000d;
        return String.format(locale, context.getString(R.string.text_mbps_format), mbps);
    }

    /**
     * Same conversion as formatBandwidth but for Format's int bitrates. Format.NO_VALUE is -1 and
     * is already caught by the <= 0 test, so the second check only makes the intent explicit.
     */
    public static String formatBitrate(Context context, Locale locale, int bitsPerSecond) {
        if (bitsPerSecond <= 0 || bitsPerSecond == Format.NO_VALUE) {
            return context.getString(R.string.text_na_uppercase);
        }
        double mbps = bitsPerSecond / 1_000_000d;
        return String.format(locale, context.getString(R.string.text_mbps_format), mbps);
    }

    /**
     * An instance method because it prints this object's bandwidthEstimate. The player argument
     * only adds the "Player loading" line. When there is no ConnectivityManager the connectivity
     * part collapses to N/A, but the bandwidth line is still appended.
     */
    public final String buildNetworkInfo(Context context, Locale locale, @Nullable ExoPlayer player) {
        StringBuilder builder = new StringBuilder();
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            Network activeNetwork = connectivityManager.getActiveNetwork();
            NetworkCapabilities capabilities = null;
            if (activeNetwork != null) {
                capabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
            }
            String transportsText;
            // Capabilities stay null when there is no active network or the system returns none.
            // In that case the transport text is N/A and all capability lines are skipped.
            if (capabilities == null) {
                transportsText = context.getString(R.string.text_na_uppercase);
            } else {
                ArrayList<String> transports = new ArrayList<>();
                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) transports.add("WIFI");
                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) transports.add("ETHERNET");
                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) transports.add("CELLULAR");
                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) transports.add("BLUETOOTH");
                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) transports.add("VPN");
                // "UNKNOWN" means the network has capabilities but none of the five transports
                // tested above.
                if (transports.isEmpty()) {
                    transports.add("UNKNOWN");
                }
                transportsText = TextUtils.join(", ", transports);
            }
            // Prints true or false for whether an active network exists, even when its
            // capabilities are missing.
            builder.append("Active network: ")
                    .append(activeNetwork != null)
                    .append("\nTransports: ")
                    .append(transportsText);
            if (capabilities != null) {
                // The link bandwidth is reported in kbps, so it is multiplied by 1000L in long
                // arithmetic to get bits per second. Example: 50,000 kbps becomes 50,000,000 bps,
                // or 50 Mbps. Zero or negative means unreported and the line is omitted.
                int downstream = capabilities.getLinkDownstreamBandwidthKbps();
                if (downstream > 0) {
                    builder.append("\nDownlink: ")
                            .append(formatBandwidth(context, locale, downstream * 1000L));
                }
                int upstream = capabilities.getLinkUpstreamBandwidthKbps();
                if (upstream > 0) {
                    builder.append("\nUplink: ")
                            .append(formatBandwidth(context, locale, upstream * 1000L));
                }
                // Metered is the inverse of NET_CAPABILITY_NOT_METERED, so a network without that
                // capability prints true.
                builder.append("\nMetered: ")
                        .append(!capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED));
                builder.append("\nValidated: ")
                        .append(capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED));
            }
        } else {
            builder.append(context.getString(R.string.text_na_uppercase));
        }
        // Always appended, even without a ConnectivityManager. It shows the value stored in this
        // instance, not a fresh measurement.
        builder.append("\nLast bandwidth estimate: ")
                .append(formatBandwidth(context, locale, bandwidthEstimate));
        if (player != null) {
            builder.append("\nPlayer loading: ").append(player.isLoading());
        }
        return builder.toString();
    }

    /**
     * Has a case for every value in audioEncodings, so the capabilities list and the PCM encoding
     * line get readable names. Any other value comes out as "ENC(n)" with the raw number.
     */
    public static String audioEncodingName(int encoding) {
        switch (encoding) {
            case 2:
                return "PCM 16-bit";
            case 21:
                return "PCM 24-bit";
            case 22:
                return "PCM 32-bit";
            case 4:
                return "PCM Float";
            case 5:
                return "AC-3";
            case 6:
                return "E-AC-3";
            case 18:
                return "Dolby Atmos (E-AC-3 JOC)";
            case 7:
                return "DTS";
            case 8:
                return "DTS-HD";
            case 14:
                return "Dolby TrueHD";
            case 17:
                return "AC-4";
            default:
                return "ENC(" + encoding + ")";
        }
    }

    /**
     * A null target means the currently attached player. The listener is always removed from the
     * chosen player, but the player field is cleared only if that player is the attached one.
     * Detaching some other player leaves the current attachment untouched.
     */
    public final void detachPlayer(@Nullable ExoPlayer target) {
        ExoPlayer reference = target != null ? target : player;
        if (reference != null) {
            reference.removeAnalyticsListener(analyticsListener);
            if (reference == player) {
                player = null;
            }
        }
    }

    /**
     * Counters, formats, the bandwidth estimate and the audio session are always cleared. The
     * decoder names and init times go back to "unknown" / TIME_UNSET only when clearDecoderInfo is
     * true, so passing false keeps the decoder info.
     */
    public final void reset(boolean clearDecoderInfo) {
        droppedFrames.set(0);
        audioUnderruns.set(0);
        if (clearDecoderInfo) {
            videoDecoderName = "unknown";
            videoInitTimeMs = C.TIME_UNSET;
            audioDecoderName = "unknown";
            audioInitTimeMs = C.TIME_UNSET;
        }
        // After this, until these fields are set again, buildReport can describe formats only
        // through what the live player reports.
        lastVideoFormat = null;
        lastAudioFormat = null;
        bandwidthEstimate = C.RATE_UNSET_INT;
        audioSessionId = 0;
    }

    /**
     * Static, with the state object passed explicitly as self. Device text is always built first.
     * Without a player it returns early with placeholder sections. Otherwise it builds playback,
     * video, audio, URL, track and network sections in turn. The report field names do not match
     * their contents: xtreamUser holds device info, playlistType playback, server video, m3uUrl
     * audio, xtreamHost URL, xtreamPassword tracks and renderer details, and extraInfo network.
     */
    public static DiagnosticsReport buildReport(PlayerDiagnostics self, Context context, Locale locale, @Nullable ExoPlayer player,
                                                boolean passthroughActive, boolean passthroughSupported,
                                                boolean passthroughPreferred, @Nullable AudioCapabilities audioCapabilities,
                                                @Nullable String currentMediaUrl, @Nullable Float detectedFrameRate) {
        DiagnosticsReport report = new DiagnosticsReport();
        // Looked up once and reused as the placeholder for every empty section below.
        String notAvailable = context.getString(R.string.text_na_uppercase);

        StringBuilder deviceInfo = new StringBuilder();
        deviceInfo.append("Manufacturer: ").append(orNotAvailable(context, Build.MANUFACTURER));
        deviceInfo.append("\nModel: ").append(orNotAvailable(context, Build.MODEL));
        deviceInfo.append("\nBrand: ").append(orNotAvailable(context, Build.BRAND));
        deviceInfo.append("\nDevice: ").append(orNotAvailable(context, Build.DEVICE));
        deviceInfo.append("\nHardware: ").append(orNotAvailable(context, Build.HARDWARE));
        deviceInfo.append("\nAndroid: ").append(orNotAvailable(context, Build.VERSION.RELEASE))
                .append(" (API ").append(Build.VERSION.SDK_INT).append(")");
        boolean isTv;
        PackageManager pm = context.getPackageManager();
        // The system feature FEATURE_LEANBACK is what is reported as "Android TV". A missing
        // PackageManager counts as false.
        isTv = (pm != null) && pm.hasSystemFeature(PackageManager.FEATURE_LEANBACK);
        deviceInfo.append("\nAndroid TV: ").append(isTv);
        deviceInfo.append("\nLocale: ").append(locale);
        // Tries DisplayManager's default display first and falls back to WindowManager. Any
        // exception while reading the mode leaves the text as "unknown", so display problems never
        // abort the report.
        String displayInfo = "unknown";
        try {
            DisplayManager displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
            Display display = null;
            if (displayManager != null) {
                display = displayManager.getDisplay(Display.DEFAULT_DISPLAY);
            }
            if (display == null) {
                WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                if (windowManager != null) {
                    display = windowManager.getDefaultDisplay();
                }
            }
            if (display != null) {
                StringBuilder sb = new StringBuilder();
                sb.append(display.getName()).append(" ");
                sb.append(display.getMode().getPhysicalWidth()).append("x").append(display.getMode().getPhysicalHeight()).append("@");
                sb.append(String.format(Locale.US, "%.3f", display.getMode().getRefreshRate())).append("Hz");
                // getAlternativeRefreshRates exists only from API 31 (S), hence the version gate.
                // The rates are joined with commas and no trailing separator.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    float[] altRates = display.getMode().getAlternativeRefreshRates();
                    if (altRates != null && altRates.length > 0) {
                        sb.append(" alt=");
                        for (int i = 0; i < altRates.length; i++) {
                            sb.append(String.format(Locale.US, "%.3f", altRates[i]));
                            if (i < altRates.length - 1) {
                                sb.append(",");
                            }
                        }
                    }
                }
                displayInfo = sb.toString();
            }
        } catch (Exception ignored) {
            displayInfo = "unknown";
        }
        deviceInfo.append("\nDisplay: ").append(displayInfo);
        // Values from HotSwapProbe and DeviceSupport are appended exactly as those calls return
        // them.
        deviceInfo.append("\nHot-swap surface reliable: ").append(HotSwapProbe.getCachedSupportsSwap(context));
        deviceInfo.append("\nAvoid auto-framerate switch: ").append(DeviceSupport.shouldAvoidAutoFrameRateSwitch(context));
        report.xtreamUser = deviceInfo.toString();

        // Without a player there is nothing to probe. The playback slot gets the empty-diagnostics
        // message, the other slots get N/A, and network info is built without the player-loading
        // line.
        if (player == null) {
            report.playlistType = context.getString(R.string.dialog_diagnostics_empty);
            report.server = notAvailable;
            report.m3uUrl = notAvailable;
            report.xtreamHost = notAvailable;
            report.xtreamPassword = notAvailable;
            report.extraInfo = self.buildNetworkInfo(context, locale, null);
            return report;
        }

        StringBuilder playbackInfo = new StringBuilder();
        // Maps the four Player states to names; any other value prints as UNKNOWN with its number.
        int state = player.getPlaybackState();
        playbackInfo.append("State: ")
                .append(state == Player.STATE_BUFFERING ? "BUFFERING" :
                        state == Player.STATE_READY ? "READY" :
                                state == Player.STATE_IDLE ? "IDLE" :
                                        state == Player.STATE_ENDED ? "ENDED" :
                                                "UNKNOWN(" + state + ")");
        playbackInfo.append("\nIs playing: ").append(player.isPlaying());
        playbackInfo.append("\nPlayWhenReady: ").append(player.getPlayWhenReady());
        playbackInfo.append("\nPosition: ").append(formatTime(context, locale, player.getCurrentPosition()))
                .append(" / ").append(formatTime(context, locale, player.getDuration()));
        playbackInfo.append("\nBuffered: ").append(formatTime(context, locale, player.getBufferedPosition()))
                .append(" (").append(player.getBufferedPercentage()).append("%)");
        // Speed is printed with the caller's locale to two decimals, so 1.0 becomes "1.00x" in
        // English locales.
        playbackInfo.append("\nPlayback speed: ").append(String.format(locale, "%.2fx", player.getPlaybackParameters().speed));
        playbackInfo.append("\nIs loading: ").append(player.isLoading());
        playbackInfo.append("\nContent live: ").append(player.isCurrentMediaItemLive());
        playbackInfo.append("\nContent dynamic: ").append(player.isCurrentMediaItemDynamic());
        // Decoder names and init times come from the stored fields, not from the player, so they
        // describe the last decoder recorded since reset.
        playbackInfo.append("\nLast video decoder: ").append(orNotAvailable(context, self.videoDecoderName));
        if (self.videoInitTimeMs != C.TIME_UNSET) {
            playbackInfo.append(" (init ").append(self.videoInitTimeMs).append(" ms)");
        }
        playbackInfo.append("\nLast audio decoder: ").append(orNotAvailable(context, self.audioDecoderName));
        if (self.audioInitTimeMs != C.TIME_UNSET) {
            playbackInfo.append(" (init ").append(self.audioInitTimeMs).append(" ms)");
        }
        // The output mode comes only from the passthroughActive argument; nothing here checks the
        // actual audio route.
        playbackInfo.append("\nAudio output mode: ").append(passthroughActive ? "Passthrough / bitstream" : "PCM");
        playbackInfo.append("\nLast bandwidth estimate: ").append(formatBandwidth(context, locale, self.bandwidthEstimate));
        report.playlistType = playbackInfo.toString();

        // Prefers the player's current video format and falls back to the last stored one when the
        // player reports none.
        Format videoFormat = player.getVideoFormat();
        if (videoFormat == null) {
            videoFormat = self.lastVideoFormat;
        }
        StringBuilder videoInfo = new StringBuilder();
        if (videoFormat != null) {
            videoInfo.append("Codec: ").append(formatCodec(context, videoFormat));
            videoInfo.append("\nCodec family: ");
            String familyName;
            if (TextUtils.isEmpty(videoFormat.sampleMimeType)) {
                familyName = context.getString(R.string.text_na_uppercase);
            } else {
                // Known video MIME types get a friendly family name; any other MIME type is shown
                // as-is.
                switch (videoFormat.sampleMimeType) {
                    case MimeTypes.VIDEO_H264:
                        familyName = "H.264 / AVC";
                        break;
                    case MimeTypes.VIDEO_H265:
                        familyName = "H.265 / HEVC";
                        break;
                    case MimeTypes.VIDEO_AV1:
                        familyName = "AV1";
                        break;
                    case MimeTypes.VIDEO_VP8:
                        familyName = "VP8";
                        break;
                    case MimeTypes.VIDEO_VP9:
                        familyName = "VP9";
                        break;
                    case MimeTypes.VIDEO_MPEG2:
                        familyName = "MPEG-2";
                        break;
                    case MimeTypes.VIDEO_MP4:
                        familyName = "MPEG-4";
                        break;
                    case MimeTypes.VIDEO_H263:
                        familyName = "H.263";
                        break;
                    default:
                        familyName = videoFormat.sampleMimeType;
                        break;
                }
            }
            videoInfo.append(familyName);
            videoInfo.append("\nDecoder: ").append(orNotAvailable(context, self.videoDecoderName));
            if (self.videoInitTimeMs != C.TIME_UNSET) {
                videoInfo.append(" (init ").append(self.videoInitTimeMs).append(" ms)");
            }
            videoInfo.append("\nResolution: ")
                    .append(videoFormat.width)
                    .append("x")
                    .append(videoFormat.height);
            // The surface size is added only when both sides are positive and differ from the
            // format. Example: format 1920x1080 with a video size of 1440x1080 appends " (surface
            // 1440x1080)".
            VideoSize size = player.getVideoSize();
            if (size.width > 0 && size.height > 0 && (size.width != videoFormat.width || size.height != videoFormat.height)) {
                videoInfo.append(" (surface ").append(size.width).append("x").append(size.height).append(")");
            }
            // Average bitrate is preferred over peak bitrate. The line is omitted only when both
            // are NO_VALUE, and a value of 0 still prints N/A through formatBitrate.
            if (videoFormat.averageBitrate != Format.NO_VALUE) {
                videoInfo.append("\nBitrate: ").append(formatBitrate(context, locale, videoFormat.averageBitrate));
            } else if (videoFormat.bitrate != Format.NO_VALUE) {
                videoInfo.append("\nBitrate: ").append(formatBitrate(context, locale, videoFormat.bitrate));
            }
            if (videoFormat.codecs != null) {
                videoInfo.append("\nCodecs string: ").append(videoFormat.codecs);
            }
            // The pixel ratio is shown only when it is known and not square (1.0).
            if (videoFormat.pixelWidthHeightRatio != Format.NO_VALUE && videoFormat.pixelWidthHeightRatio != 1f) {
                videoInfo.append("\nPixel ratio: ").append(videoFormat.pixelWidthHeightRatio);
            }
            if (videoFormat.colorInfo != null) {
                videoInfo.append("\nColor info: ").append(videoFormat.colorInfo);
            }
            if (videoFormat.drmInitData != null) {
                videoInfo.append("\nDRM schemes: ").append(videoFormat.drmInitData.schemeType);
            }
            if (videoFormat.rotationDegrees != Format.NO_VALUE && videoFormat.rotationDegrees != 0) {
                videoInfo.append("\nRotation: ").append(videoFormat.rotationDegrees).append("\u00b0");
            }
            // Printed when either value is known, so the other side can appear as -1 (NO_VALUE).
            if (videoFormat.encoderDelay != Format.NO_VALUE || videoFormat.encoderPadding != Format.NO_VALUE) {
                videoInfo.append("\nEncoder delay/padding: ")
                        .append(videoFormat.encoderDelay)
                        .append("/")
                        .append(videoFormat.encoderPadding);
            }
            if (videoFormat.sampleMimeType != null) {
                videoInfo.append("\nSample mime: ").append(videoFormat.sampleMimeType);
            }
        } else {
            videoInfo.append(notAvailable);
        }
        // Frame-rate priority: a finite positive detectedFrameRate, then a positive rate from the
        // format, otherwise -1. When that still is not positive, an estimate from the codec
        // initialization data is tried next.
        float frameRate = (detectedFrameRate != null && detectedFrameRate > 0f && !Float.isNaN(detectedFrameRate) && !Float.isInfinite(detectedFrameRate))
                ? detectedFrameRate
                : (videoFormat != null && videoFormat.frameRate != Format.NO_VALUE && videoFormat.frameRate > 0f
                ? videoFormat.frameRate
                : -1f);
        if (frameRate <= 0f && videoFormat != null) {
            float estimatedFrameRate = VideoCodecUtils.estimateFrameRate(videoFormat.sampleMimeType, videoFormat.initializationData);
            if (estimatedFrameRate > 0f) {
                frameRate = estimatedFrameRate;
            }
        }
        String frameRateLabel = "";
        if (frameRate > 0f && !Float.isNaN(frameRate) && !Float.isInfinite(frameRate)) {
            // Building the BigDecimal from Float.toString avoids binary expansion digits. The
            // value is rounded half-up to two decimals, trailing zeros are stripped, and
            // toPlainString keeps whole numbers readable. Examples: 23.976f gives "23.98 fps", and
            // 50.0f becomes 50.00, then 5E+1, then "50 fps".
            BigDecimal value = new BigDecimal(Float.toString(frameRate)).setScale(2, RoundingMode.HALF_UP);
            // A positive rate that rounds to 0.00 is set to a plain zero directly rather than
            // going through stripTrailingZeros.
            if (value.signum() == 0) {
                value = new BigDecimal(BigInteger.ZERO, 0);
            } else {
                value = value.stripTrailingZeros();
            }
            frameRateLabel = value.toPlainString() + " fps";
        }
        if (!TextUtils.isEmpty(frameRateLabel)) {
            videoInfo.append("\nFrame rate: ").append(frameRateLabel);
        }
        // 1 = progressive, 2 = interlaced, anything else = unknown
        int scanType = videoFormat != null
                ? VideoCodecUtils.detectInterlaceMode(videoFormat.sampleMimeType, videoFormat.initializationData)
                : 0;
        String scanLabel;
        switch (scanType) {
            case 1:
                scanLabel = context.getString(R.string.diagnostics_scan_type_progressive);
                break;
            case 2:
                scanLabel = context.getString(R.string.diagnostics_scan_type_interlaced);
                break;
            default:
                scanLabel = context.getString(R.string.diagnostics_scan_type_unknown);
                break;
        }
        // The scan-type line is always added, even without a video format. In that case scanType
        // is 0 and the label is the "unknown" resource, inserted into the label format string.
        videoInfo.append("\n").append(context.getString(R.string.diagnostics_scan_type_label, scanLabel));
        // Shows the shared counter since the last reset, not a per-item count.
        videoInfo.append("\nDropped frames (lifetime): ").append(self.droppedFrames.get());
        videoInfo.append("\nTunneling enabled: ").append(player.isTunnelingEnabled());
        report.server = videoInfo.toString();

        // Same fallback as for video: the live audio format first, then the last stored one.
        Format audioFormat = player.getAudioFormat();
        if (audioFormat == null) {
            audioFormat = self.lastAudioFormat;
        }
        StringBuilder audioInfo = new StringBuilder();
        if (audioFormat != null) {
            audioInfo.append("Codec: ").append(formatCodec(context, audioFormat));
            if (!TextUtils.isEmpty(audioFormat.sampleMimeType)) {
                audioInfo.append("\nSample mime: ").append(audioFormat.sampleMimeType);
            }
            if (!TextUtils.isEmpty(audioFormat.codecs)) {
                audioInfo.append("\nCodecs string: ").append(audioFormat.codecs);
            }
            if (audioFormat.channelCount != Format.NO_VALUE) {
                audioInfo.append("\nChannels: ");
                // 1, 2, 6 and 8 channels get named layouts from string resources. Any other count
                // prints the number followed by the text_canaux resource.
                switch (audioFormat.channelCount) {
                    case 1:
                        audioInfo.append(context.getString(R.string.text_mono));
                        break;
                    case 2:
                        audioInfo.append(context.getString(R.string.validation_stereo));
                        break;
                    case 6:
                        audioInfo.append(context.getString(R.string.text_5_1));
                        break;
                    case 8:
                        audioInfo.append(context.getString(R.string.text_7_1));
                        break;
                    default:
                        audioInfo.append(audioFormat.channelCount)
                                .append(" ").append(context.getString(R.string.text_canaux));
                        break;
                }
            }
            if (audioFormat.sampleRate != Format.NO_VALUE) {
                audioInfo.append("\nSample rate: ");
                String sampleRateText;
                // The rate in Hz is divided by 1000.0 for the kHz format, so 48000 becomes 48.0.
                // Non-positive values print N/A.
                if (audioFormat.sampleRate <= 0) {
                    sampleRateText = context.getString(R.string.text_na_uppercase);
                } else {
                    sampleRateText = String.format(
                            locale,
                            context.getString(R.string.text_khz_format),
                            audioFormat.sampleRate / 1000.0
                    );
                }
                audioInfo.append(sampleRateText);
            }
            // Only formats that carry a pcmEncoding get this line. Values outside audioEncodings
            // print as ENC(n).
            if (audioFormat.pcmEncoding != Format.NO_VALUE) {
                audioInfo.append("\nPCM encoding: ")
                        .append(audioEncodingName(audioFormat.pcmEncoding));
            }
            if (audioFormat.averageBitrate != Format.NO_VALUE) {
                audioInfo.append("\nBitrate: ")
                        .append(formatBitrate(context, locale, audioFormat.averageBitrate));
            } else if (audioFormat.bitrate != Format.NO_VALUE) {
                audioInfo.append("\nBitrate: ")
                        .append(formatBitrate(context, locale, audioFormat.bitrate));
            }
            if (audioFormat.encoderDelay != Format.NO_VALUE || audioFormat.encoderPadding != Format.NO_VALUE) {
                audioInfo.append("\nEncoder delay/padding: ")
                        .append(audioFormat.encoderDelay)
                        .append("/")
                        .append(audioFormat.encoderPadding);
            }
        } else {
            audioInfo.append(notAvailable);
        }
        // The decoder, output mode, session and passthrough lines are appended even when no audio
        // format is known.
        audioInfo.append("\nDecoder: ").append(orNotAvailable(context, self.audioDecoderName));
        if (self.audioInitTimeMs != C.TIME_UNSET) {
            audioInfo.append(" (init ").append(self.audioInitTimeMs).append(" ms)");
        }
        audioInfo.append("\nOutput mode: ").append(passthroughActive ? "Passthrough / bitstream" : "PCM");
        audioInfo.append("\nAudio session: ")
                .append(self.audioSessionId == 0 ? notAvailable : String.valueOf(self.audioSessionId));
        audioInfo.append("\nPassthrough active: ").append(passthroughActive);
        audioInfo.append("\nPassthrough supported: ").append(passthroughSupported);
        audioInfo.append("\nPassthrough preferred: ").append(passthroughPreferred);
        audioInfo.append("\nAudio capabilities: ");
        if (audioCapabilities == null) {
            audioInfo.append(notAvailable);
        } else {
            ArrayList<String> supported = new ArrayList<>();
            // Each encoding in audioEncodings is probed on its own, and an exception from one
            // probe is swallowed, so the remaining encodings are still checked.
            for (int encoding : audioEncodings) {
                try {
                    if (audioCapabilities.supportsEncoding(encoding)) {
                        supported.add(audioEncodingName(encoding));
                    }
                } catch (Exception ignored) {
                }
            }
            // Sorting is alphabetical by display name, so the list order differs from the order of
            // audioEncodings.
            Collections.sort(supported);
            String encodingsText = supported.isEmpty()
                    ? context.getString(R.string.text_na_uppercase)
                    : TextUtils.join(", ", supported);
            // Prints the maximum channel count followed by the supported encodings, for example
            // "Max 8 ch, AC-3, E-AC-3, PCM 16-bit".
            audioInfo.append("Max ")
                    .append(audioCapabilities.getMaxChannelCount())
                    .append(" ch, ")
                    .append(encodingsText);
        }
        audioInfo.append("\nAudio underruns: ")
                .append(self.audioUnderruns.get());
        report.m3uUrl = audioInfo.toString();

        StringBuilder urlInfo = new StringBuilder();
        // An explicit currentMediaUrl wins. Otherwise the URL comes from the current MediaItem's
        // localConfiguration. The Label and Declared MIME lines appear only on that fallback path.
        String streamUrl = currentMediaUrl;
        if (TextUtils.isEmpty(streamUrl)) {
            Format current = player.getVideoFormat();
            if (current != null && !TextUtils.isEmpty(current.label)) {
                urlInfo.append("Label: ").append(current.label).append("\n");
            }
            if (player.getCurrentMediaItem() != null
                    && player.getCurrentMediaItem().localConfiguration != null
                    && player.getCurrentMediaItem().localConfiguration.uri != null) {
                streamUrl = player.getCurrentMediaItem().localConfiguration.uri.toString();
                if (!TextUtils.isEmpty(player.getCurrentMediaItem().localConfiguration.mimeType)) {
                    urlInfo.append("Declared MIME: ").append(player.getCurrentMediaItem().localConfiguration.mimeType).append("\n");
                }
            }
        }
        if (!TextUtils.isEmpty(streamUrl)) {
            urlInfo.append("URL: ").append(streamUrl);
            // Scheme, host and path each fall back to N/A when missing. If parsing throws, only
            // the URL line remains.
            try {
                Uri parsed = Uri.parse(streamUrl);
                if (parsed != null) {
                    urlInfo.append("\nScheme: ").append(orNotAvailable(context, parsed.getScheme()));
                    urlInfo.append("\nHost: ").append(orNotAvailable(context, parsed.getHost()));
                    urlInfo.append("\nPath: ").append(orNotAvailable(context, parsed.getPath()));
                }
            } catch (Exception ignored) {
            }
        } else {
            urlInfo.append(notAvailable);
        }
        // Only the exact value "hls" maps to HLS. Anything else, including null, prints TS because
        // equals is called on the literal.
        urlInfo.append("\nPreferred format: ").append("hls".equals(AppUtils.getStreamDeliveryFormat(context)) ? "HLS" : "TS");
        urlInfo.append("\nMedia duration: ").append(formatTime(context, locale, player.getDuration()));
        // "Current window" is the index of the current media item in the player's playlist.
        urlInfo.append("\nCurrent window: ").append(player.getCurrentMediaItemIndex());
        urlInfo.append("\nPlaying ad: ").append(player.isPlayingAd());
        urlInfo.append("\nSeekable: ").append(player.isCurrentMediaItemSeekable());
        report.xtreamHost = urlInfo.toString();

        Tracks tracks = player.getCurrentTracks();
        StringBuilder extra = new StringBuilder();
        extra.append("Renderer count: ").append(player.getRendererCount());
        // The group count falls back to 0 when tracks is null, matching the N/A printed for the
        // detail block.
        extra.append("\nTrack groups: ").append(tracks != null ? tracks.getGroups().size() : 0);
        extra.append("\nRepeat mode: ").append(player.getRepeatMode());
        extra.append("\nShuffle enabled: ").append(player.getShuffleModeEnabled());
        extra.append("\nVolume: ").append(String.format(locale, "%.2f", player.getVolume()));
        DeviceInfo deviceInfoInterface = player.getDeviceInfo();
        if (deviceInfoInterface != null) {
            extra.append("\nDevice info: type=")
                    .append(deviceInfoInterface.playbackType)
                    .append(", minVol=")
                    .append(deviceInfoInterface.minVolume)
                    .append(", maxVol=")
                    .append(deviceInfoInterface.maxVolume);
        }
        extra.append("\nAnalytics dropped frames: ").append(self.droppedFrames.get());
        extra.append("\nAudio underruns: ").append(self.audioUnderruns.get());
        extra.append("\nTracks detail:\n");
        if (tracks == null) {
            extra.append(notAvailable);
        } else {
            StringBuilder tracksDetails = new StringBuilder();
            // For each group this prints a header such as "#0 VIDEO (3 tracks) [adaptive]". Each
            // track then gets a line such as "  - [X] video/avc (avc1.640028) | support=handled |
            // 1920x1080 @25.00", where [X] marks selected tracks.
            for (int i = 0; i < tracks.getGroups().size(); i++) {
                Tracks.Group group = tracks.getGroups().get(i);
                String groupType;
                switch (group.getType()) {
                    case C.TRACK_TYPE_VIDEO:
                        groupType = "VIDEO";
                        break;
                    case C.TRACK_TYPE_AUDIO:
                        groupType = "AUDIO";
                        break;
                    case C.TRACK_TYPE_TEXT:
                        groupType = "TEXT";
                        break;
                    case C.TRACK_TYPE_METADATA:
                        groupType = "METADATA";
                        break;
                    case C.TRACK_TYPE_CAMERA_MOTION:
                        groupType = "CAM_MOTION";
                        break;
                    default:
                        groupType = "OTHER";
                        break;
                }
                tracksDetails.append("#").append(i).append(" ").append(groupType)
                        .append(" (").append(group.length).append(" tracks)");
                if (group.isAdaptiveSupported()) {
                    tracksDetails.append(" [adaptive]");
                }
                tracksDetails.append("\n");
                for (int trackIndex = 0; trackIndex < group.length; trackIndex++) {
                    Format trackFormat = group.getTrackFormat(trackIndex);
                    int support = group.getTrackSupport(trackIndex);
                    boolean selected = group.isTrackSelected(trackIndex);
                    tracksDetails.append("  - ")
                            .append(selected ? "[X] " : "[ ] ")
                            .append(formatCodec(context, trackFormat))
                            .append(" | support=")
                            .append(support == C.FORMAT_HANDLED ? "handled" :
                                    support == C.FORMAT_EXCEEDS_CAPABILITIES ? "exceeds" :
                                            support == C.FORMAT_UNSUPPORTED_DRM ? "unsupported_drm" :
                                                    support == C.FORMAT_UNSUPPORTED_SUBTYPE ? "unsupported_subtype" :
                                                            support == C.FORMAT_UNSUPPORTED_TYPE ? "unsupported_type" :
                                                                    "unknown(" + support + ")");
                    if (trackFormat.width != Format.NO_VALUE && trackFormat.height != Format.NO_VALUE) {
                        tracksDetails.append(" | ").append(trackFormat.width).append("x").append(trackFormat.height);
                    }
                    if (trackFormat.frameRate != Format.NO_VALUE && trackFormat.frameRate > 0) {
                        tracksDetails.append(" @").append(String.format(locale, "%.2f", trackFormat.frameRate));
                    }
                    if (trackFormat.channelCount != Format.NO_VALUE) {
                        tracksDetails.append(" | ").append(trackFormat.channelCount).append("ch");
                    }
                    if (trackFormat.sampleRate != Format.NO_VALUE) {
                        tracksDetails.append(" | ").append(trackFormat.sampleRate).append("Hz");
                    }
                    tracksDetails.append("\n");
                }
            }
            // trim drops the newline after the last track so the section ends without an empty
            // line.
            extra.append(tracksDetails.toString().trim());
        }
        report.xtreamPassword = extra.toString();
        // Network info is built last with the player, so it includes the "Player loading" line
        // that the early-return path leaves out.
        report.extraInfo = self.buildNetworkInfo(context, locale, player);
        return report;
    }

}
