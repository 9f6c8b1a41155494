/*
 * Wraps the default media codec selector and narrows HEVC decoder lists to software-only decoders
 * under two conditions, leaving every other MIME type untouched.
 */
package app.epg;

import androidx.media3.exoplayer.mediacodec.MediaCodecSelector;
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil;

import com.albevo.wave_iptv.VideoPlayerActivity;

import java.util.List;

/**
 * MediaCodecSelector that keeps only software HEVC decoders when dialogShowing is set
 * or shouldPreferSoftwareHevc() returns true.
 */
public final class VideoDecoderSelector implements MediaCodecSelector {
    public final VideoPlayerActivity activity;

    public VideoDecoderSelector(VideoPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public List getDecoderInfos(String mimeType,
                                boolean secure,
                                boolean tunneling) throws
            MediaCodecUtil.DecoderQueryException {
        activity.getClass();
        List decoders = MediaCodecSelector.DEFAULT.getDecoderInfos(mimeType, secure, tunneling);
        if (decoders == null) return null;
        // A null MIME type, or one that does not start with video/hevc, gets the default list
        // unchanged.
        if (mimeType == null || !mimeType.startsWith("video/hevc")) return decoders;
        if (!activity.dialogShowing && !VideoPlayerActivity.shouldForceSoftwareHevc()) return decoders;
        java.util.ArrayList swFirst = new java.util.ArrayList();
        for (Object obj : decoders) {
            androidx.media3.exoplayer.mediacodec.MediaCodecInfo info = (androidx.media3.exoplayer.mediacodec.MediaCodecInfo) obj;
            if (info.softwareOnly) swFirst.add(info);
        }
        // With dialogShowing set, the software-only list is returned even when it is empty. When
        // only shouldForceSoftwareHevc() applies, an empty software list falls back to the full
        // default list.
        if (activity.dialogShowing) return swFirst;
        return swFirst.isEmpty() ? decoders : swFirst;
    }
}
