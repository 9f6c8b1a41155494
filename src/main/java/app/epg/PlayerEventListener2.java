/*
 * Player listener for VideoPlayerActivity. When playback becomes ready, it resolves an episode
 * key, applies the film id, episode selection and saved subtitle offset, then refreshes the track
 * override, HDR type and video info and schedules delayed follow-ups. When tracks change, it scans
 * the video tracks for one the device cannot play and hands its Format to the fallback handler,
 * then runs the same refresh. Both paths reset frameCounter and formatChecked, and they re-post
 * audioFactory only after removing any pending post, so at most one such post is queued.
 */
package app.epg;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.Player;
import androidx.media3.common.Tracks;

import com.albevo.wave_iptv.VideoPlayerActivity;

public final class PlayerEventListener2 implements Player.Listener {
    public final VideoPlayerActivity activity;

    public PlayerEventListener2(VideoPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPlaybackStateChanged(int playbackState) {
        if (playbackState == Player.STATE_READY) {
            // Example: currentIndex 3 gives "3"; with currentIndex 0 the episodeId is used, and if
            // that is null the whole block is skipped.
            String episodeKey = activity.currentIndex > 0
                    ? String.valueOf(activity.currentIndex)
                    : activity.episodeId;
            if (episodeKey != null) {
                activity.applyFilmId(episodeKey);
                VideoPlayerActivity.applyEpisodeSelection(activity, episodeKey);
                long offset = activity.getSubtitleOffsetMs(episodeKey);
                activity.lastSeekPosition = offset;
                // The offset is kept in milliseconds, while the renderer takes microseconds: 250
                // ms becomes 250000 µs.
                if (activity.subtitleRenderer != null) activity.subtitleRenderer.setSubtitleOffsetUs(offset * 1000L);
            }
            VideoPlayerActivity.applyVideoTrackOverride(activity, activity.player.getCurrentTracks());
            activity.videoCodec = VideoPlayerActivity.getHdrType(activity.player.getVideoFormat());
            activity.updateVideoInfo();
            activity.onVideoFormatChanged(activity.player.getVideoFormat());
            activity.frameCounter = 0;
            activity.formatChecked = false;
            activity.handler.removeCallbacks(activity.audioFactory);
            // Removing the pending post first keeps repeated ready events from stacking up audio
            // runs.
            activity.handler.postDelayed(activity.audioFactory, 500);
            // The follow-up runs 200 ms later in mode 0, which is the ready-state mode; the
            // track-change path uses mode 1.
            activity.handler.postDelayed(new VideoPlayerRunnable2(this, 0), 200);
            if (activity.handler != null) {
                activity.handler.postDelayed(new PlayerTask(activity, "state-ready", 4), 250);
            }
            activity.refreshPlaybackUi();
        }
    }

    @Override
    public final void onTracksChanged(Tracks tracks) {
        try {
            // Looks for a video track that is selected or present but cannot be played on this device
            Format unsupportedFormat;
            // A format is reported in only two cases. If some video track is selected but none of
            // the selected ones is supported, the first selected unsupported format is reported.
            // If no track is selected and video tracks exist but none is supported, the first
            // unsupported format is reported. Example: two unselected tracks, one of them
            // supported, report nothing; both unsupported report the first.
            if (tracks != null) {
                boolean anySelected = false;
                boolean anyVideoTrack = false;
                boolean selectedSupported = false;
                boolean anySupported = false;
                Format selectedUnsupported = null;
                unsupportedFormat = null;
                for (Tracks.Group group : tracks.getGroups()) {
                    if (group.getType() != C.TRACK_TYPE_VIDEO) {
                        continue;
                    }
                    for (int trackIndex = 0; trackIndex < group.length; trackIndex++) {
                        boolean supported = group.isTrackSupported(trackIndex);
                        boolean selected = group.isTrackSelected(trackIndex);
                        if (supported) {
                            anySupported = true;
                        }
                        if (selected) {
                            if (supported) {
                                anySelected = true;
                                selectedSupported = true;
                            } else {
                                if (selectedUnsupported == null) {
                                    selectedUnsupported = group.getTrackFormat(trackIndex);
                                }
                                anySelected = true;
                            }
                        } else if (!supported && unsupportedFormat == null) {
                            unsupportedFormat = group.getTrackFormat(trackIndex);
                        }
                        // Counts any video track, supported or not, so that an audio-only stream
                        // never triggers the fallback.
                        anyVideoTrack = true;
                    }
                }
                if (anySelected) {
                    unsupportedFormat = selectedSupported ? null : selectedUnsupported;
                } else if (!anyVideoTrack || anySupported) {
                    unsupportedFormat = null;
                }
            } else {
                unsupportedFormat = null;
            }
            if (unsupportedFormat != null) VideoPlayerActivity.handleVideoFallback(activity, unsupportedFormat);
        } catch (Exception ignored) {
        }
        VideoPlayerActivity.applyVideoTrackOverride(activity, tracks);
        // Unlike the ready path, a null player is guarded here, and getHdrType then receives null.
        activity.videoCodec = VideoPlayerActivity.getHdrType(activity.player != null ? activity.player.getVideoFormat() : null);
        activity.updateVideoInfo();
        activity.onVideoFormatChanged(activity.player != null ? activity.player.getVideoFormat() : null);
        activity.frameCounter = 0;
        activity.formatChecked = false;
        activity.handler.removeCallbacks(activity.audioFactory);
        // A longer delay than the 500 ms used when playback becomes ready.
        activity.handler.postDelayed(activity.audioFactory, 1200);
        activity.updateVideoInfo();
        activity.updateInfoBar();
        activity.refreshPlaybackUi();
        activity.handler.postDelayed(new VideoPlayerRunnable2(this, 1), 150);
        if (activity.handler != null) {
            activity.handler.postDelayed(new PlayerTask(activity, "tracks-changed", 4), 250);
        }
    }

}
