package android.support.v4.os;

import com.albevo.wave_iptv.SplashActivity;

/**
 * Merged runnable of the app, written from its callers. Kind 2 is the splash screen's held-back
 * launch: once the minimum splash time has passed (androidx.activity.o_2 kind 21 posts it), it
 * forgets itself as the pending runnable, sets the launch mode it was queued with and runs the
 * launch.
 */
public final class d_2 implements Runnable {
    public final int kind;
    public final SplashActivity activity;
    public final Runnable action;
    public final int mode;

    public d_2(SplashActivity activity, Runnable action, int mode, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.action = action;
        this.mode = mode;
    }

    @Override
    public final void run() {
        if (kind != 2) {
            throw new IllegalStateException("d_2: kind " + kind + " is not written yet");
        }
        if (activity.pendingRunnable == this) {
            activity.pendingRunnable = null;
        }
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        activity.setLaunchMode(mode);
        action.run();
    }
}
