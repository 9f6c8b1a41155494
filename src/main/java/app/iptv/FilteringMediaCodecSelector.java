/*
 * Chooses which decoders ExoPlayer may try for a MIME type. It starts from the default selector's
 * list and applies the first preference or device workaround whose flag and MIME type match. The
 * flags are fixed at construction. Returning an empty list leaves no MediaCodec decoder, which is
 * how the HEVC and AVC branches yield to an FFmpeg renderer when ffmpegAvailable is set. A branch
 * whose filter finds nothing falls through to the later checks instead of returning. The AVC
 * branches compare lists by identity, relying on RenderersFactoryProvider.prioritizeOmxDecoders
 * returning its input unchanged when it reorders nothing.
 */
package app.iptv;

import android.util.Log;

import androidx.media3.common.MimeTypes;
import androidx.media3.exoplayer.mediacodec.MediaCodecInfo;
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector;
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Decoder selector that filters or reorders the default decoder list according to the
 * decoding preferences and device workarounds. The first branch that applies returns:
 *   1. base = DEFAULT.getDecoderInfos(mime, secure, tunnel)
 *   2. preferSoftwareAudio && audio mime      -> software decoders first
 *   3. preferSoftwareVideo && video mime      -> software decoders only
 *   4. disableHevcHardware && video/hevc      -> software decoders only; none + ffmpegAvailable -> empty list
 *   5. avcInterlacedWorkaround && video/avc   -> avoid C2 decoders, OMX first;
 *      nothing changed + ffmpegAvailable -> empty list
 *   6. mbaffWorkaround && video/avc           -> OMX decoders first
 *   7. otherwise base
 */
public final class FilteringMediaCodecSelector implements MediaCodecSelector {

    private static final String TAG = "RenderersFactoryProv";

    public final boolean preferSoftwareAudio;
    public final boolean preferSoftwareVideo;
    public final boolean disableHevcHardware;
    public final boolean ffmpegAvailable;
    public final boolean avcInterlacedWorkaround;
    public final boolean mbaffWorkaround;

    public FilteringMediaCodecSelector(boolean preferSoftwareAudio,
                                       boolean preferSoftwareVideo,
                                       boolean disableHevcHardware,
                                       boolean ffmpegAvailable,
                                       boolean avcInterlacedWorkaround,
                                       boolean mbaffWorkaround) {
        this.preferSoftwareAudio = preferSoftwareAudio;
        this.preferSoftwareVideo = preferSoftwareVideo;
        this.disableHevcHardware = disableHevcHardware;
        this.ffmpegAvailable = ffmpegAvailable;
        this.avcInterlacedWorkaround = avcInterlacedWorkaround;
        this.mbaffWorkaround = mbaffWorkaround;
    }

    @Override
    public final List<MediaCodecInfo> getDecoderInfos(String mimeType, boolean requiresSecureDecoder, boolean requiresTunneling) throws MediaCodecUtil.DecoderQueryException {
        // 1. base = DEFAULT.getDecoderInfos(mime, secure, tunnel)
        List<MediaCodecInfo> base = MediaCodecSelector.DEFAULT.getDecoderInfos(mimeType, requiresSecureDecoder, requiresTunneling);
        // A null MIME type skips every rule, since each check below calls methods on it.
        if (base == null || mimeType == null) {
            return base;
        }

        // 2. if (preferSoftwareAudio && mime.startsWith("audio"))
        if (preferSoftwareAudio && mimeType.startsWith("audio")) {
            // This is a stable partition, so order within each group is kept. If no software
            // decoder exists the branch is skipped: for example, an audio list of two hardware
            // decoders goes on to the later checks and ends as base.
            List<MediaCodecInfo> software = new ArrayList<>();
            List<MediaCodecInfo> hardware = new ArrayList<>(base.size());
            for (MediaCodecInfo info : base) {
                if (info.softwareOnly) {
                    software.add(info);
                } else {
                    hardware.add(info);
                }
            }
            if (!software.isEmpty()) {
                software.addAll(hardware);
                return software;
            }
        }

        // 3. if (preferSoftwareVideo && mime.startsWith("video"))
        if (preferSoftwareVideo && mimeType.startsWith("video")) {
            List<MediaCodecInfo> software = new ArrayList<>();
            for (MediaCodecInfo info : base) {
                if (info.softwareOnly) {
                    software.add(info);
                }
            }
            // Unlike the audio branch, hardware decoders are dropped entirely. With no software
            // decoder the branch falls through.
            if (!software.isEmpty()) {
                return software;
            }
        }

        // 4. if (disableHevcHardware && mime.equalsIgnoreCase("video/hevc"))
        if (disableHevcHardware && mimeType.equalsIgnoreCase(MimeTypes.VIDEO_H265)) {
            List<MediaCodecInfo> software = new ArrayList<>();
            for (MediaCodecInfo info : base) {
                if (info.softwareOnly) {
                    software.add(info);
                }
            }
            if (!software.isEmpty()) {
                return software;
            }
            // This is reached only when no software HEVC decoder exists. Without FFmpeg, the
            // hardware list falls through so playback still has a decoder.
            if (ffmpegAvailable) {
                Log.i(TAG, "HEVC hardware disabled, forcing FFmpeg if available");
                return Collections.emptyList();
            }
        }

        // 5. if (avcInterlacedWorkaround && mime.equalsIgnoreCase("video/avc"))
        if (avcInterlacedWorkaround && mimeType.equalsIgnoreCase(MimeTypes.VIDEO_H264)) {
            List<MediaCodecInfo> result;
            if (!base.isEmpty()) {
                List<MediaCodecInfo> filtered = new ArrayList<>();
                for (MediaCodecInfo info : base) {
                    // Null entries and null names are kept rather than skipped.
                    String name = info != null ? info.name : null;
                    // skip C2 decoders (name starts with "c2.")
                    if (name != null && name.startsWith("c2.")) {
                        continue;
                    }
                    filtered.add(info);
                }
                // If every decoder is C2, filtering leaves nothing, so base is kept and result
                // stays the same instance as base.
                if (!filtered.isEmpty()) {
                    result = RenderersFactoryProvider.prioritizeOmxDecoders(filtered);
                } else {
                    result = base;
                }
            } else {
                result = base;
            }

            // filtered is always a new list, so this returns whenever at least one non-C2 decoder
            // exists, even if none were removed. For example, [c2.x, OMX.y] becomes [OMX.y]. Only
            // an empty or all-C2 base goes on to the FFmpeg check.
            if (result != base) {
                Log.i(TAG, "Interlaced AVC workaround: avoiding C2 decoders when possible");
                return result;
            }
            // With FFmpeg available, an empty list forces the extension decoder. Otherwise control
            // falls through to the MBAFF rule.
            if (ffmpegAvailable) {
                Log.i(TAG, "Interlaced AVC workaround: forcing FFmpeg decoder fallback");
                return Collections.emptyList();
            }
        }

        // 6. if (mbaffWorkaround && mime.equalsIgnoreCase("video/avc"))
        if (mbaffWorkaround && mimeType.equalsIgnoreCase(MimeTypes.VIDEO_H264)) {
            // This identity test detects whether any hardware OMX decoder was moved to the front.
            // The rule runs only if the interlaced rule did not already return.
            List<MediaCodecInfo> prioritized = RenderersFactoryProvider.prioritizeOmxDecoders(base);
            if (prioritized != base) {
                Log.i(TAG, "MBAFF workaround: preferring OMX AVC decoders");
                return prioritized;
            }
        }

        // 7. return base
        return base;
    }
}
