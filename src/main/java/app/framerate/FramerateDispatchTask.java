/*
 * Delivers one framerate to the target selected by kind, casting the untyped target field to
 * match. The controller receives it as a MediaExtractor candidate, an estimator passes it to its
 * listener, and the TV player activity applies it. For a Display, the current mode is compared
 * with the expected rate, and a mismatch is only logged as a warning.
 */
package app.framerate;

import android.util.Log;
import android.view.Display;

import androidx.annotation.IntDef;

import com.albevo.wave_iptv.VideoPlayerActivity_TV;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Posts a framerate to the controller, the estimator's listener or the activity, or verifies a display mode.
 */
public final class FramerateDispatchTask implements Runnable {

    public final @Target int kind;
    /**
     * Must match kind: a FramerateController, a FrameRateEstimator, a Display or the TV activity;
     * otherwise the cast in run() throws ClassCastException.
     */
    public final Object target;
    public final float framerate;
    public FramerateDispatchTask(Object target, float framerate, @Target int kind) {
        this.kind = kind;
        this.target = target;
        this.framerate = framerate;
    }

    @Override
    public void run() {
        final float framerate = this.framerate;
        final Object target = this.target;
        switch (kind) {
            case Target.FRAMERATE_CONTROLLER: {
                ((FramerateController) target).onFrameRateCandidate("MediaExtractor", framerate);
                return;
            }
            case Target.ESTIMATOR: {
            ((FrameRateEstimator) target).listener.reportFramerate(framerate);
            return;
            }
            case Target.DISPLAY: {
            Display display = (Display) target;
            // Any failure while reading the display mode is swallowed, and the task just returns.
            try {
                Display.Mode mode = display.getMode();
                if (mode != null) {
                    float actual = mode.getRefreshRate();
                    // Verify it applied correctly
                    if (Math.abs(actual - framerate) >= 1f) {
                        Log.w("SurfaceFramerateCtrl",
                              String.format("DisplayMode partially applied: %.2f Hz (expected %.2f fps)", actual, framerate));
                    }
                }
            } catch (Exception ignored) {}
            return;
            }
            // Reached by ACTIVITY and by any unlisted kind.
            default: {
            VideoPlayerActivity_TV activity = (VideoPlayerActivity_TV) target;
            activity.applyFrameRate(framerate);
            return;
            }
        }
    }

    @IntDef({Target.FRAMERATE_CONTROLLER, Target.ESTIMATOR, Target.DISPLAY, Target.ACTIVITY})
    @Retention(RetentionPolicy.SOURCE)
    @interface Target {
        int FRAMERATE_CONTROLLER = 0;
        int ESTIMATOR = 1;
        int DISPLAY = 2;
        int ACTIVITY = 3;
    }

}
