/*
 * Applies a chosen framerate in one of two modes set by the constructor. In mode 0, with an active
 * session, the rate is applied to the player view's SurfaceView surface through that session, and
 * the controller's lock and pending switch are then released whether or not this step succeeded.
 * In mode 1, a MediaExtractor result is handed to VideoPlayerActivity, but only if that activity
 * is still playing the same URL.
 */
package app.framerate;

import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import com.albevo.wave_iptv.VideoPlayerActivity;

import app.epg.PlaybackSession;

/**
 * Applies a detected framerate to the output surface, or hands an extracted framerate to the activity.
 */
public final class FramerateApplyTask implements Runnable {

    /**
     * 0 from the controller constructor and 1 from the activity constructor; run() casts target to
     * match.
     */
    public final int kind;
    public final Object target;
    public final float framerate;
    /**
     * Holds a source label in mode 0, used only in the log message, and the stream URL in mode 1,
     * where it is compared with the activity's current URL.
     */
    public final String url;
    public FramerateApplyTask(FramerateController controller, float framerate, String source) {
        this.kind = 0;
        this.target = controller;
        this.framerate = framerate;
        this.url = source;
    }

    public FramerateApplyTask(VideoPlayerActivity activity, String source, float framerate) {
        this.kind = 1;
        this.target = activity;
        this.url = source;
        this.framerate = framerate;
    }

    @Override
    public void run() {
        final float framerate = this.framerate;
        final String source = this.url;
        switch (kind) {
            case 0: {
                FramerateController controller = (FramerateController) this.target;
                PlaybackSession session = controller.autoFramerate;
                // When the session is missing or inactive, nothing runs, not even the lock cleanup
                // in the finally block.
                if (session != null && session.active) {
                    try {
                        try {
                            controller.setAutoFramerateEnabled(true);
                            PlaybackSession current = controller.autoFramerate;
                            if (current != null) {
                                // Surface is the player view's video surface. A null result skips
                                // the apply step but still runs the cleanup below.
                                android.view.View output = controller.host.player.playerView != null
                                        ? controller.host.player.playerView.getVideoSurfaceView() : null;
                                // Only a SurfaceView yields a Surface; any other view type, or a
                                // missing view, leaves surface null and skips setFrameRate.
                                Surface surface = output instanceof android.view.SurfaceView
                                        ? ((android.view.SurfaceView) output).getHolder().getSurface() : null;
                                if (surface != null && framerate > 0f) {
                                    current.setFrameRate(surface, framerate, true, false);
                                }
                            }
                        } catch (Exception e) {
                            Log.w("AutoFramerateCtrl", "Erreur application auto-framerate (" + source + ")", e);
                        }
                    } finally {
                        // The lock is released only if it was taken for this exact rate.
                        // Float.compare matches exact values, so applying 23.976f clears a lock at
                        // 23.976f but not one at 24f.
                        if (controller.lockedSource != null && Float.compare(controller.lockedFps, framerate) == 0) {
                            controller.lockedSource = null;
                            controller.lockedFps = 0f;
                        }
                        // Cleared whether setFrameRate succeeded, threw, or was skipped.
                        controller.pendingSwitch = null;
                    }
                }
                return;
            }
            default: {
                VideoPlayerActivity activity = (VideoPlayerActivity) this.target;
                if (TextUtils.equals(source, activity.getVideoUrl())) {
                    // The raw rate is snapped once, then used both for the info display and for
                    // applyFrameRate.
                    activity.currentFps = VideoPlayerActivity.snapFrameRate(framerate);
                    activity.updateVideoInfo();
                    activity.applyFrameRate("media-extractor", activity.currentFps);
                }
                return;
            }
        }
    }

}
