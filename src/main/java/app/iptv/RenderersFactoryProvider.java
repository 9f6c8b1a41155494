/*
 * Assembles an AudioSinkRenderersFactory from stored preferences and device detection.
 * createRenderersFactory reads the decoder preferences, enables decoder fallback, applies
 * decoder-reuse and async-queueing toggles through reflection, and installs a
 * FilteringMediaCodecSelector. It then forces both toggles off on detected Kirkwood or MediaTek
 * devices. That device step runs last, so it wins over the preference values. Reflection failures
 * are only logged, so a factory is still returned with the library's defaults for those settings.
 */
package app.iptv;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.audio.AudioCapabilities;
import androidx.media3.exoplayer.audio.DefaultAudioSink;
import androidx.media3.exoplayer.mediacodec.MediaCodecInfo;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.util.AppPreferences;

/**
 * Builds the renderers factory for the player: FFmpeg extension renderers when available,
 * decoder preferences, the filtering codec selector and device-specific codec workarounds.
 */
public abstract class RenderersFactoryProvider {

    private static final String TAG = "RenderersFactoryProv";

    public static AudioSinkRenderersFactory createRenderersFactory(Context context,
                                                                   DefaultAudioSink audioSink,
                                                                   boolean enableDecoderFallback) {
        if (context == null) {
            throw new IllegalArgumentException("Context must not be null");
        }
        // The application context is preferred so the factory does not hold the caller's context;
        // the caller's context is used only when there is none.
        Context ctx = context.getApplicationContext();
        if (ctx == null) {
            ctx = context;
        }

        // Mode 1 is EXTENSION_RENDERER_MODE_ON and 0 is OFF. The FFmpeg decoder extension
        // (media3-decoder-ffmpeg) is not served by any registry here, so the default renderers
        // are used.
        int extensionMode = 0;
        // This is always false because extensionMode is fixed at 0. As a result, the selector's
        // branches that return an empty list for FFmpeg never run.
        final boolean ffmpegAvailable = extensionMode != 0;

        AppPreferences appPrefs = AppPreferences.getInstance(ctx);
        boolean preferSoftwareAudio = appPrefs.preferSoftwareAudioDecoders();
        boolean preferSoftwareVideo = appPrefs.preferSoftwareVideoDecoders();
        boolean disableHevcHardware = ((SharedPreferences) appPrefs.preferences).getBoolean("disable_hevc_hardware_decoders", false);
        boolean disableAsyncQueueing = appPrefs.isAsyncQueueingDisabled();
        boolean enableMbaffWorkaround = appPrefs.isMbaffWorkaroundEnabled();

        // Probes passthrough encoding support; the outcome is not used further.
        try {
            AppPreferences passthroughPrefs = AppPreferences.getInstance(ctx);
            AudioCapabilities caps = AudioCapabilities.getCapabilities(ctx);
            boolean passthroughEnabled = ((SharedPreferences) passthroughPrefs.preferences).getBoolean("audio_passthrough_enabled", false);
            if (passthroughEnabled && caps != null) {
                int[] encodings = {5, 6, 14, 7, 8};
                for (int encoding : encodings) {
                    try {
                        if (caps.supportsEncoding(encoding)) {
                            break;
                        }
                    } catch (Exception ignored) {
                        // ignore capability issues
                    }
                }
            }
        } catch (Exception exception) {
            Log.w(TAG, "Unable to evaluate audio passthrough preference", exception);
        }

        AudioSinkRenderersFactory factory = new AudioSinkRenderersFactory(ctx, audioSink, extensionMode);
        factory.setExtensionRendererMode(extensionMode);
        // Fallback is switched on whatever the enableDecoderFallback argument says. That argument
        // instead drives the async-queueing and interlaced AVC choices below.
        factory.setEnableDecoderFallback(true);

        try {
            // A true flag means reuse is off. setDecoderReuse inverts it before calling the
            // library setter.
            boolean decoderReuseDisabledFlag = ((SharedPreferences) AppPreferences.getInstance(ctx).preferences).getBoolean("decoder_reuse_disabled", false);
            setDecoderReuse(factory, decoderReuseDisabledFlag);
        } catch (Exception exception) {
            Log.w(TAG, "Unable to apply decoder reuse preference", exception);
        }

        // Async queueing is disabled by preference or whenever the caller requested decoder
        // fallback. No path here turns it back on.
        if (disableAsyncQueueing || enableDecoderFallback) {
            disableAsyncQueueing(factory);
        }
        // enableDecoderFallback is passed as the avcInterlacedWorkaround flag, so the C2-avoidance
        // rule for AVC applies only when the caller requests fallback.
        factory.setMediaCodecSelector(new FilteringMediaCodecSelector(
                preferSoftwareAudio,
                preferSoftwareVideo,
                disableHevcHardware,
                ffmpegAvailable,
                enableDecoderFallback,
                enableMbaffWorkaround));

        // Kirkwood and MediaTek devices get async queueing and decoder reuse turned off.
        String device = Build.DEVICE;
        // Matches the exact name, case-insensitively, against the device, hardware or product
        // string.
        boolean isKirkwood = KIRKWOOD.equalsIgnoreCase(device)
                || KIRKWOOD.equalsIgnoreCase(Build.HARDWARE)
                || KIRKWOOD.equalsIgnoreCase(Build.PRODUCT);
        // SOC_MANUFACTURER and SOC_MODEL exist only from API 31, hence the version guard. Any
        // single matching field is enough.
        boolean isMediaTek = isMediaTekSoc(Build.MANUFACTURER)
                || isMediaTekSoc(Build.HARDWARE)
                || isMediaTekSoc(Build.BOARD)
                || isMediaTekSoc(device)
                || isMediaTekSoc(Build.PRODUCT)
                || (Build.VERSION.SDK_INT >= 31
                && (isMediaTekSoc(Build.SOC_MANUFACTURER) || isMediaTekSoc(Build.SOC_MODEL)));

        // Because this runs after the preference steps, reuse ends up disabled here even if the
        // preference left it enabled.
        if (isKirkwood || isMediaTek) {
            Log.i(TAG,
                    "Codec stability quirk active ("
                            + (isKirkwood ? KIRKWOOD : "mediatek")
                            + "): disabling async queueing and decoder reuse");
            disableAsyncQueueing(factory);
            setDecoderReuse(factory, true);
        }

        return factory;
    }

    /** Moves hardware OMX decoders to the front; returns the same list when nothing changes. */
    public static List<MediaCodecInfo> prioritizeOmxDecoders(List<MediaCodecInfo> decoders) {
        // Empty input is returned as the same instance, because callers compare by identity to
        // tell whether anything changed.
        if (decoders.isEmpty()) {
            return decoders;
        }

        List<MediaCodecInfo> omxDecoders = new ArrayList<MediaCodecInfo>();
        List<MediaCodecInfo> remainingDecoders = new ArrayList<MediaCodecInfo>(decoders.size());
        for (MediaCodecInfo info : decoders) {
            String name = info.name;
            // Only hardware decoders with the OMX. prefix move forward. Software OMX decoders stay
            // with the rest, so [c2.a, OMX.sw (software), OMX.hw] becomes [OMX.hw, c2.a, OMX.sw].
            if (name != null && name.startsWith("OMX.") && !info.softwareOnly) {
                omxDecoders.add(info);
            } else {
                remainingDecoders.add(info);
            }
        }

        // With no hardware OMX decoder the original instance is returned, and callers treat that
        // as "unchanged".
        if (omxDecoders.isEmpty()) {
            return decoders;
        }

        List<MediaCodecInfo> reordered = new ArrayList<MediaCodecInfo>(decoders.size());
        reordered.addAll(omxDecoders);
        reordered.addAll(remainingDecoders);
        return reordered;
    }

    /** True if the value names a MediaTek chipset. */
    public static boolean isMediaTekSoc(String value) {
        if (value == null || value.isEmpty()) {
            return false;
        }
        String normalized = value.toLowerCase(Locale.US);
        // Matching is case-insensitive and counts any value that contains mediatek or mtk, or that
        // starts with mt.
        return normalized.contains("mediatek")
                || normalized.contains("mtk")
                || normalized.startsWith("mt");
    }

    public static void setDecoderReuse(AudioSinkRenderersFactory factory, boolean decoderReuseDisabled) {
        try {
            // The setter is looked up reflectively, so a library without it only logs a warning.
            Method setEnableDecoderReuse = DefaultRenderersFactory.class.getMethod(
                    "setEnableDecoderReuse", boolean.class);
            setEnableDecoderReuse.setAccessible(true);
            // Passes the negation, so decoderReuseDisabled set to true calls
            // setEnableDecoderReuse(false).
            setEnableDecoderReuse.invoke(factory, !decoderReuseDisabled);
            Log.d(TAG, "Decoder reuse setting applied via reflection: " + !decoderReuseDisabled);
        } catch (NoSuchMethodException exception) {
            Log.w(TAG,
                    "Decoder reuse toggle unsupported on this ExoPlayer version; ignoring preference");
        } catch (Exception exception) {
            Log.w(TAG, "Failed to apply decoder reuse preference", exception);
        }
    }

    public static void disableAsyncQueueing(AudioSinkRenderersFactory factory) {
        try {
            Method setEnableMediaCodecAsynchronousQueueing = DefaultRenderersFactory.class.getMethod(
                    "setEnableMediaCodecAsynchronousQueueing", boolean.class);
            setEnableMediaCodecAsynchronousQueueing.setAccessible(true);
            // Always passes false, so this helper can only disable async queueing.
            setEnableMediaCodecAsynchronousQueueing.invoke(factory, false);
            Log.d(TAG, "MediaCodec async queueing set to false");
        } catch (NoSuchMethodException exception) {
            Log.w(TAG,
                    "Async queueing toggle unsupported on this ExoPlayer version; ignoring preference");
        } catch (Exception exception) {
            Log.w(TAG, "Failed to apply async queueing preference", exception);
        }
    }

    private static final String KIRKWOOD = "kirkwood";
}
