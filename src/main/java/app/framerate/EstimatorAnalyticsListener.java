/*
 * Feeds player analytics events into the framerate controller. Track, size, input-format and
 * video-disabled events may reset the controller's estimator and post a DelayedPostTask on the
 * main handler. That task reapplies auto-framerate when the session is active and restores track
 * selection when it is inactive. No task is posted while controller.autoFramerate is null. The
 * first rendered frame is passed straight to the player activity.
 */
package app.framerate;

import androidx.media3.common.Format;
import androidx.media3.common.Tracks;
import androidx.media3.common.VideoSize;
import androidx.media3.exoplayer.DecoderCounters;
import androidx.media3.exoplayer.DecoderReuseEvaluation;
import androidx.media3.exoplayer.analytics.AnalyticsListener;

import app.epg.PlaybackSession;

/**
 * Analytics listener that resets the estimator and schedules framerate work on video events.
 */
public final class EstimatorAnalyticsListener implements AnalyticsListener {

    public final FramerateController controller;

    public EstimatorAnalyticsListener(FramerateController controller) {
        this.controller = controller;
    }

    @Override
    public final void onRenderedFirstFrame(EventTime eventTime, Object output, long renderTimeMs) {
        controller.host.player.onFirstFrameRendered();
    }

    @Override
    public final void onTracksChanged(EventTime eventTime, Tracks tracks) {
        FramerateController controller = this.controller;
        PlaybackSession session = controller.autoFramerate;
        if (session != null) {
            if (session.active) {
                if (controller.estimator != null) {
                    controller.estimator.reset();
                }
                // The estimator is reset only for an active session, and the reapply runs 500 ms
                // later on the main handler instead of inside this callback.
                controller.getMainHandler().postDelayed(new DelayedPostTask(this, DelayedPostTask.Kind.TRACKS_ACTIVE), 500L);
            } else {
                controller.getMainHandler().postDelayed(new DelayedPostTask(this, DelayedPostTask.Kind.TRACKS_INACTIVE), 500L);
            }
        }
    }

    @Override
    public final void onVideoDisabled(EventTime eventTime, DecoderCounters decoderCounters) {
        FramerateController controller = this.controller;
        // Reset happens whatever the session state; only an inactive session schedules a
        // track-selection restore.
        if (controller.estimator != null) {
            controller.estimator.reset();
        }
        PlaybackSession session = controller.autoFramerate;
        if (session != null && !session.active) {
            controller.getMainHandler().postDelayed(new DelayedPostTask(this, DelayedPostTask.Kind.VIDEO_DISABLED_RESTORE),
                    500L);
        }
    }

    @Override
    public final void onVideoInputFormatChanged(EventTime eventTime, Format format, DecoderReuseEvaluation decoderReuseEvaluation) {
        FramerateController controller = this.controller;
        if (controller.estimator != null) {
            controller.estimator.reset();
        }
        if (format != null) {
            float declaredFps = format.frameRate;
            // Format.NO_VALUE is -1, so the positive check already excludes it; a declared rate
            // seeds the estimator right after the reset above.
            if (declaredFps != Format.NO_VALUE && declaredFps > 0f && controller.estimator != null) {
                // Null-guarded, like the reset above. A declared rate with a null estimator
                // is skipped.
                controller.estimator.applyFrameRate(declaredFps);
            }
        }
        // The controller sees every input format, even one that is null or has no rate, under the
        // Format change source.
        controller.onFormatChanged(format, "Format change");
        PlaybackSession session = controller.autoFramerate;
        if (session != null && !session.active) {
            controller.getMainHandler().postDelayed(new DelayedPostTask(this, DelayedPostTask.Kind.FORMAT_INACTIVE),
                    500L);
        }
    }

    @Override
    public final void onVideoSizeChanged(EventTime eventTime, VideoSize videoSize) {
        FramerateController controller = this.controller;
        PlaybackSession session = controller.autoFramerate;
        if (session != null) {
            if (session.active) {
                if (controller.estimator != null) {
                    controller.estimator.reset();
                }
                // In an active session, size changes wait 1500 ms rather than 500 ms before
                // auto-framerate is reapplied.
                controller.getMainHandler().postDelayed(new DelayedPostTask(this, DelayedPostTask.Kind.VIDEO_SIZE_ACTIVE), 1500L);
            } else {
                // VIDEO_SIZE_INACTIVE has no case in DelayedPostTask and reaches its default
                // branch, which restores track selection.
                controller.getMainHandler().postDelayed(new DelayedPostTask(this, DelayedPostTask.Kind.VIDEO_SIZE_INACTIVE), 500L);
            }
        }
    }

}
