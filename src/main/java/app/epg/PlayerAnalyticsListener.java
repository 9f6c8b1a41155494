/*
 * Media3 analytics listener for the TV player activity. It logs surface, format and decoder
 * events, and drives two recovery paths from dropped-frame reports. It reads and writes state held
 * on the activity: the player, the last video format, the decoder name, the channel-switch time
 * and URLs, and the interlaced-workaround counter, time and flags. A heavy drop burst within 8
 * seconds of a channel switch rebuilds the player while switchRecoveryTriggered is false. For
 * H.264 streams whose detected interlace mode is 2, the second qualifying burst enables
 * interlacedAvcWorkaround and rebuilds, at most once per 12 seconds.
 */
package app.epg;

import android.content.SharedPreferences;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import androidx.media3.common.Format;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.VideoSize;
import androidx.media3.exoplayer.DecoderReuseEvaluation;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.analytics.AnalyticsListener;

import com.albevo.wave_iptv.VideoPlayerActivity_TV;

import app.util.AppPreferences;
import codec.VideoCodecUtils;

import java.util.Locale;

public final class PlayerAnalyticsListener implements AnalyticsListener {
    public final VideoPlayerActivity_TV activity;

    public PlayerAnalyticsListener(VideoPlayerActivity_TV videoPlayerActivity_TV) {
        this.activity = videoPlayerActivity_TV;
    }

    @Override // androidx.media3.exoplayer.analytics.AnalyticsListener
    public final void onDroppedVideoFrames(AnalyticsListener.EventTime eventTime, int droppedFrames, long elapsedMs) {
        {
            StringBuilder builder = new StringBuilder("SurfaceFlow: onDroppedVideoFrames dropped=");
            builder.append(droppedFrames);
            builder.append(" elapsedMs=");
            builder.append(elapsedMs);
            builder.append(" state=");
            VideoPlayerActivity_TV playerActivity = this.activity;
            ExoPlayer exoPlayer = playerActivity.player;
            builder.append(VideoPlayerActivity_TV.describePlaybackState(playerActivity, exoPlayer != null ? exoPlayer.getPlaybackState() : -1));
            Log.w("VideoPlayerActivity_TV", builder.toString());
            // Reports with zero frames or zero elapsed time are only logged, and they leave the
            // burst counter unchanged.
            if (droppedFrames <= 0 || elapsedMs <= 0) {
                return;
            }
            // A drop burst shortly after a channel switch rebuilds the decoder once
            if (!this.activity.switchRecoveryTriggered) {
                ExoPlayer exoPlayer2 = this.activity.player;
                // Recovery needs playWhenReady to be set and a recorded switch time above 0.
                if (exoPlayer2 != null && exoPlayer2.getPlayWhenReady() && this.activity.channelSwitchTime > 0) {
                    long elapsedRealtime = SystemClock.elapsedRealtime() - this.activity.channelSwitchTime;
                    // The switch must be between 0 and 8000 ms old. The URL must also match the
                    // current one, or no switchUrl is set, so a burst belonging to an earlier
                    // channel is ignored.
                    if (elapsedRealtime >= 0 && elapsedRealtime <= 8000 && (TextUtils.isEmpty(this.activity.switchUrl) || TextUtils.equals(this.activity.switchUrl, this.activity.currentUrl))) {
                        // Worked example: 20 frames in 4000 ms gives 20*1000/4000 = 5.0 per
                        // second, which passes both the 14-frame and the 3.5-per-second limits.
                        // The same 20 frames over 8000 ms gives 2.5 per second and does not
                        // trigger recovery.
                        float rate = (droppedFrames * 1000.0f) / ((float) Math.max(1L, elapsedMs));
                        if (droppedFrames >= 14 && rate >= 3.5f) {
                            // The flag is set before rebuilding, so later drop reports cannot
                            // rebuild again until something else clears it.
                            this.activity.switchRecoveryTriggered = true;
                            Log.w("VideoPlayerActivity_TV", String.format(Locale.US, "Channel switch recovery: rebuilding decoder after early drop burst (dropped=%d elapsedMs=%d rate=%.2f/s age=%dms url=%s)", Integer.valueOf(droppedFrames), Long.valueOf(elapsedMs), Float.valueOf(rate), Long.valueOf(elapsedRealtime), this.activity.currentUrl));
                            VideoPlayerActivity_TV playerActivity2 = this.activity;
                            playerActivity2.reinitializePlayer();
                            return;
                        }
                    }
                }
            }
            // The format stored by onVideoInputFormatChanged is preferred, with the player's
            // current video format as a fallback.
            Format format = this.activity.videoFormat;
            if (format == null) {
                ExoPlayer exoPlayer3 = this.activity.player;
                format = exoPlayer3 != null ? exoPlayer3.getVideoFormat() : null;
            }
            // Any report that reaches this point but is not H.264 with interlace mode 2 resets the
            // burst counter, so earlier bursts stop counting.
            if (format == null || TextUtils.isEmpty(format.sampleMimeType) || !"video/avc".equalsIgnoreCase(format.sampleMimeType) || VideoCodecUtils.detectInterlaceMode(format.sampleMimeType, format.initializationData) != 2) {
                this.activity.interlacedBurstCount = 0;
                return;
            }
            float rate2 = (droppedFrames * 1000.0f) / ((float) Math.max(1L, elapsedMs));
            // Worked example: 24 frames in 5000 ms gives 4.8 per second and counts as a burst. 18
            // frames in 6000 ms gives 3.0 per second and resets the counter.
            if (droppedFrames < 18 || rate2 < 4.0f) {
                this.activity.interlacedBurstCount = 0;
                return;
            }
            if (this.activity.interlacedAvcWorkaround) {
                return;
            }
            ExoPlayer exoPlayer4 = this.activity.player;
            if (exoPlayer4 == null || !exoPlayer4.getPlayWhenReady()) {
                return;
            }
            long elapsedRealtime2 = SystemClock.elapsedRealtime();
            // Within 12000 ms of the last interlaced recovery the report is ignored, and the
            // counter keeps its value.
            if (elapsedRealtime2 - this.activity.lastInterlacedRecoveryTime < 12000) {
                return;
            }
            // Interlaced AVC needs two heavy drop bursts before the workaround is enabled
            VideoPlayerActivity_TV playerActivity3 = this.activity;
            // The first qualifying burst raises the count to 1 and is only logged. The second
            // raises it to 2, which resets it to 0, records the time and triggers recovery.
            int burstCount = playerActivity3.interlacedBurstCount + 1;
            playerActivity3.interlacedBurstCount = burstCount;
            if (burstCount < 2) {
                Log.w("VideoPlayerActivity_TV", String.format(Locale.US, "Interlaced AVC drops burst %d/%d (dropped=%d elapsedMs=%d rate=%.2f/s)", Integer.valueOf(burstCount), 2, Integer.valueOf(droppedFrames), Long.valueOf(elapsedMs), Float.valueOf(rate2)));
                return;
            }
            playerActivity3.interlacedBurstCount = 0;
            this.activity.lastInterlacedRecoveryTime = elapsedRealtime2;
            this.activity.interlacedAvcWorkaround = true;
            // The current URL is recorded as the one the workaround was switched on for.
            this.activity.interlacedWorkaroundUrl = this.activity.currentUrl;
            Log.w("VideoPlayerActivity_TV", String.format(Locale.US, "Interlaced AVC recovery: enabling decoder workaround and rebuilding player (dropped=%d elapsedMs=%d rate=%.2f/s url=%s)", Integer.valueOf(droppedFrames), Long.valueOf(elapsedMs), Float.valueOf(rate2), this.activity.currentUrl));
            VideoPlayerActivity_TV playerActivity4 = this.activity;
            playerActivity4.reinitializePlayer();
        }
    }

    @Override // androidx.media3.exoplayer.analytics.AnalyticsListener
    public final void onPlaybackStateChanged(AnalyticsListener.EventTime eventTime, int state) {
        StringBuilder builder = new StringBuilder("SurfaceFlow: playbackStateChanged state=");
        VideoPlayerActivity_TV playerActivity = this.activity;
        builder.append(VideoPlayerActivity_TV.describePlaybackState(playerActivity, state));
        builder.append(" playing=");
        ExoPlayer exoPlayer = playerActivity.player;
        builder.append(exoPlayer != null && exoPlayer.isPlaying());
        builder.append(" target=");
        builder.append(VideoPlayerActivity_TV.describeTarget(this.activity.renderTarget));
        Log.d("VideoPlayerActivity_TV", builder.toString());
    }

    @Override // androidx.media3.exoplayer.analytics.AnalyticsListener
    public final void onPlayerError(AnalyticsListener.EventTime eventTime, PlaybackException playbackException) {
        StringBuilder builder = new StringBuilder("SurfaceFlow: playerError state=");
        VideoPlayerActivity_TV playerActivity = this.activity;
        ExoPlayer exoPlayer = playerActivity.player;
        Log.e("VideoPlayerActivity_TV", builder.append(VideoPlayerActivity_TV.describePlaybackState(playerActivity, exoPlayer != null ? exoPlayer.getPlaybackState() : -1)).append(" target=").append(VideoPlayerActivity_TV.describeTarget(this.activity.renderTarget)).toString(), playbackException);
    }

    @Override // androidx.media3.exoplayer.analytics.AnalyticsListener
    public final void onRenderedFirstFrame(AnalyticsListener.EventTime eventTime, Object output, long renderTimeMs) {
        int[] ids = VideoPlayerActivity_TV.ID_TABLE;
        // A rendered frame marks video as active before the pipeline is logged.
        this.activity.markVideoActive();
        Log.d("VideoPlayerActivity_TV", "SurfaceFlow: onRenderedFirstFrame player=" + System.identityHashCode(this.activity.player) + " output=" + VideoPlayerActivity_TV.describeOutput(output) + " target=" + VideoPlayerActivity_TV.describeTarget(this.activity.renderTarget) + " renderTimeMs=" + renderTimeMs);
        Format format = this.activity.videoFormat;
        if (format == null) {
            ExoPlayer exoPlayer = this.activity.player;
            format = exoPlayer != null ? exoPlayer.getVideoFormat() : null;
        }
        VideoPlayerActivity_TV.logVideoPipeline(this.activity, "first-frame", format, this.activity.decoderName, output);
    }

    @Override // androidx.media3.exoplayer.analytics.AnalyticsListener
    public final void onSurfaceSizeChanged(AnalyticsListener.EventTime eventTime, int width, int height) {
        Log.d("VideoPlayerActivity_TV", "SurfaceFlow: onSurfaceSizeChanged " + width + "x" + height + " target=" + VideoPlayerActivity_TV.describeTarget(this.activity.renderTarget));
    }

    @Override // androidx.media3.exoplayer.analytics.AnalyticsListener
    public final void onVideoDecoderInitialized(AnalyticsListener.EventTime eventTime, String decoderName, long initializedTimestampMs, long initializationDurationMs) {
        VideoPlayerActivity_TV playerActivity = this.activity;
        // The preferences are read here only for the log line; the boolean keys are read straight
        // from the SharedPreferences held in value.
        AppPreferences prefs = AppPreferences.from(playerActivity);
        int[] ids = VideoPlayerActivity_TV.ID_TABLE;
        playerActivity.markVideoActive();
        // The decoder name is stored so later format-change logs can report it.
        this.activity.decoderName = decoderName;
        Log.i("VideoPlayerActivity_TV", "Decoder: video init name=" + decoderName + " initMs=" + initializationDurationMs + " deinterlace=" + prefs.isDeinterlaceEnabled() + " mbaffWorkaround=" + prefs.isMbaffWorkaroundEnabled() + " interlacedAvcWorkaround=" + this.activity.interlacedAvcWorkaround + " preferSwVideo=" + prefs.isPreferSoftwareVideo() + " disableHevcHw=" + ((SharedPreferences) prefs.value).getBoolean("disable_hevc_hardware_decoders", false) + " decoderReuseDisabled=" + ((SharedPreferences) prefs.value).getBoolean("decoder_reuse_disabled", false));
        Format format = this.activity.videoFormat;
        if (format == null) {
            ExoPlayer exoPlayer = this.activity.player;
            format = exoPlayer != null ? exoPlayer.getVideoFormat() : null;
        }
        VideoPlayerActivity_TV.logVideoPipeline(this.activity, "decoder-init", format, decoderName, null);
    }

    @Override // androidx.media3.exoplayer.analytics.AnalyticsListener
    public final void onVideoInputFormatChanged(AnalyticsListener.EventTime eventTime, Format format, DecoderReuseEvaluation decoderReuseEvaluation) {
        String str;
        if (decoderReuseEvaluation != null) {
            StringBuilder builder = new StringBuilder(" reuse=");
            builder.append(decoderReuseEvaluation.result);
            builder.append(" discard=");
            builder.append(decoderReuseEvaluation.discardReasons);
            builder.append(" decoder=");
            builder.append(decoderReuseEvaluation.decoderName);
            str = builder.toString();
        } else {
            str = "";
        }
        // The stored format is what the drop handler and first-frame logging read before they fall
        // back to the player.
        this.activity.videoFormat = format;
        Log.i("VideoPlayerActivity_TV", "Decoder: video format " + VideoPlayerActivity_TV.describeFormat(format) + str);
        VideoPlayerActivity_TV.logVideoPipeline(this.activity, "format-change", format, this.activity.decoderName, null);
        // Both a format change and a size change ask the activity to redo its video layout.
        this.activity.updateVideoLayout();
    }

    @Override // androidx.media3.exoplayer.analytics.AnalyticsListener
    public final void onVideoSizeChanged(AnalyticsListener.EventTime eventTime, VideoSize videoSize) {
        Log.d("VideoPlayerActivity_TV", "SurfaceFlow: onVideoSizeChanged " + videoSize.width + "x" + videoSize.height + " unappliedRotation=" + videoSize.unappliedRotationDegrees + " pixelWidthHeightRatio=" + videoSize.pixelWidthHeightRatio);
        int[] ids = VideoPlayerActivity_TV.ID_TABLE;
        this.activity.updateVideoLayout();
    }
}
