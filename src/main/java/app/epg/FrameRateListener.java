/*
 * Takes raw frame-rate estimates, snaps each one, and applies it to the activity only when it is
 * valid and clearly different from the current rate. It also exposes the same snapping as a plain
 * conversion.
 */
package app.epg;

import app.framerate.FramerateConverter;
import app.framerate.FramerateSink;

import com.albevo.wave_iptv.VideoPlayerActivity;

/**
 * Receives frame rate estimates for a player activity and snaps them to a
 * supported frame rate.
 */
public final class FrameRateListener implements FramerateSink, FramerateConverter {
    public final VideoPlayerActivity activity;

    @Override
    public void reportFramerate(float fps) {
        final String[] arr = VideoPlayerActivity.FORCED_SUBTITLE_KEYWORDS;
        float snappedFps = VideoPlayerActivity.snapFrameRate(fps);
        if (!VideoPlayerActivity.isValidFrameRate(snappedFps)) return;
        // Identical snapped rates are skipped, so repeated reports do not reapply the display
        // mode.
        if (Float.compare(activity.currentFps, snappedFps) == 0) return;
        // Small drift is ignored once a valid rate is set. A current rate of 25 against a new 24.5
        // differs by 0.5 and is dropped, while 25 against 24 differs by 1 and is applied.
        if (VideoPlayerActivity.isValidFrameRate(activity.currentFps)
            && Math.abs(activity.currentFps - snappedFps) < 0.75f) {
            return;
        }
        // The field is stored before updateVideoInfo runs, so the info display reads the new rate.
        activity.currentFps = snappedFps;
        android.util.Log.d("VideoPlayerActivity", "[FPS] Estimé via metadata listener: " + snappedFps);
        activity.updateVideoInfo();
        activity.applyFrameRate("estimator", snappedFps);
    }

    @Override
    public float convert(float fps) {
        final String[] arr = VideoPlayerActivity.FORCED_SUBTITLE_KEYWORDS;
        return VideoPlayerActivity.snapFrameRate(fps);
    }

    public FrameRateListener(VideoPlayerActivity activity) {
        this.activity = activity;
    }
}
