package app.epg;

import com.albevo.wave_iptv.SplashActivity;

/**
 * Kind 0 (ErrorLogger): the session recovery threw, so on the main thread it is no longer in
 * progress and goes to retryRecovery with a suffixed reason, like the other failed results
 * (handleRecoveryResult).
 */
public final class SplashUiRunnable implements Runnable {
    public final SplashActivity activity;
    public final String reason;
    public final int kind;

    public SplashUiRunnable(SplashActivity activity, String reason, int kind) {
        this.activity = activity;
        this.reason = reason;
        this.kind = kind;
    }

    @Override
    public void run() {
        activity.recoveryInProgress.set(false);
        if (activity.isFinishing() || activity.isDestroyed()) return;
        activity.retryRecovery(reason + "_exception");
    }
}
