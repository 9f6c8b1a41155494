/*
 * Chooses decoders for the media player by filtering or reordering the list from Media3's default
 * codec selector. For video, the list is cut down to software-only decoders when software video is
 * preferred. The same happens for HEVC while the activity's dialog is showing or software HEVC is
 * forced. For audio, decoders are reordered software-first when software audio is preferred.
 * Whenever no software decoder exists, the default list is returned unchanged.
 */
package app.epg;

import androidx.media3.exoplayer.mediacodec.MediaCodecInfo;
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector;
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil;

import com.albevo.wave_iptv.VideoPlayerActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class SoftwareDecoderSelector implements MediaCodecSelector {
    public final VideoPlayerActivity activity;
    public final boolean preferSoftwareVideo;
    public final boolean preferSoftwareAudio;

    public SoftwareDecoderSelector(VideoPlayerActivity activity, boolean preferSoftwareVideo, boolean preferSoftwareAudio) {
        this.activity = activity;
        this.preferSoftwareVideo = preferSoftwareVideo;
        this.preferSoftwareAudio = preferSoftwareAudio;
    }

    @Override
    public final List getDecoderInfos(String mimeType, boolean requiresSecureDecoder, boolean requiresTunnelingDecoder) throws MediaCodecUtil.DecoderQueryException {
        String[] keywords = VideoPlayerActivity.subtitleKeywords;
        VideoPlayerActivity videoActivity = this.activity;
        List qualifiedList = MediaCodecSelector.DEFAULT.getDecoderInfos(mimeType, requiresSecureDecoder, requiresTunnelingDecoder);
        if (qualifiedList == null) {
            return qualifiedList;
        }
        List qualifiedList2 = qualifiedList;
        if (mimeType == null) {
            return qualifiedList2;
        }
        if (mimeType.startsWith("video")) {
            // The video/hevc match ignores case, but the video and audio prefix checks do not.
            if (this.preferSoftwareVideo || ((videoActivity.dialogShowing || VideoPlayerActivity.shouldForceSoftwareHevc()) && "video/hevc".equalsIgnoreCase(mimeType))) {
                ArrayList softwareList = new ArrayList();
                Iterator iter = qualifiedList2.iterator();
                while (true) {
                    if (!iter.hasNext()) {
                        break;
                    }
                    Object next = iter.next();
                    if (((MediaCodecInfo) next).softwareOnly) {
                        softwareList.add((MediaCodecInfo) next);
                    }
                }
                // Hardware decoders are dropped entirely here: [hw1, sw2] gives [sw2], while [hw1]
                // alone is returned as is.
                if (!softwareList.isEmpty()) {
                    return softwareList;
                }
            }
            return qualifiedList2;
        } else if (mimeType.startsWith("audio") && this.preferSoftwareAudio) {
            ArrayList softwareList2 = new ArrayList();
            ArrayList<Object> others = new ArrayList<Object>(qualifiedList2.size());
            Iterator iter2 = qualifiedList2.iterator();
            while (iter2.hasNext()) {
                Object next2 = iter2.next();
                if (((MediaCodecInfo) next2).softwareOnly) {
                    softwareList2.add((MediaCodecInfo) next2);
                } else {
                    others.add((MediaCodecInfo) next2);
                }
            }
            if (softwareList2.isEmpty()) {
                return qualifiedList2;
            }
            // Audio keeps hardware decoders as fallbacks after the software ones, each group in
            // its original order; for example, [hwA, swB, hwC] becomes [swB, hwA, hwC].
            softwareList2.addAll(others);
            return softwareList2;
        } else {
            return qualifiedList2;
        }
    }
}
