/*
 * Carries out one step of startup routing for the splash activity. Kind 0 launches the next
 * screen: the EPG screen when the live player is unavailable, otherwise the stored intent. Kind 1
 * runs after a local playlist check. It either resets the recovery counter and schedules another
 * recovery attempt after 900 ms, or opens onboarding.
 */
package app.epg;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.albevo.wave_iptv.SplashActivity;

import java.util.concurrent.atomic.AtomicInteger;

public final class SplashRoutingTask implements Runnable {
    /**
     * Set by the constructor that was used: 0 for the Intent constructor, 1 for the String reason
     * constructor.
     */
    private final int kind;
    private final SplashActivity activity;
    private final boolean fallback;
    /**
     * Holds the next Intent for kind 0 and the reason String for kind 1; run casts it according to
     * kind.
     */
    private final Object payload;
    private final boolean retry;

    public SplashRoutingTask(SplashActivity activity, boolean retry, String reason, boolean fallback) {
        this.kind = 1;
        this.activity = activity;
        this.fallback = retry;
        this.payload = reason;
        this.retry = fallback;
    }

    public SplashRoutingTask(SplashActivity activity, boolean fallback, boolean retry, Intent nextIntent) {
        this.kind = 0;
        this.activity = activity;
        this.fallback = fallback;
        this.retry = retry;
        this.payload = nextIntent;
    }

    @Override
    public final void run() {
        boolean retry = this.retry;
        Object payload = this.payload;
        boolean fallback = this.fallback;
        SplashActivity activity = this.activity;
        switch (kind) {
            case 0:
                int flag = SplashActivity.INITIAL_STATE;
                // Nothing is launched once the activity is finishing or destroyed.
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    if (fallback) {
                        Log.w("SplashActivity", "Startup routing -> Live player unavailable, fallback to EPG.");
                        activity.launchActivity(activity.createEpgIntent(), retry);
                    } else {
                        activity.launchIntentWithUpdate((Intent) payload, retry);
                    }
                }
                break;
            default:
                flag = SplashActivity.INITIAL_STATE;
                activity.getClass();
                Handler mainHandler = activity.mainHandler;
                AtomicInteger recoveryAttempts = activity.recoveryAttempts;
                String reason = (String) payload;

                // Both retry branches reset the attempt counter to 0 and post SplashTask2 mode 3
                // after 900 ms, with a suffix added to the reason; e.g. reason "x" becomes
                // "x_playlist_check_failed".
                if (fallback) {
                    Log.w("SplashActivity", "Local playlist check failed, retrying recovery (" + reason + ")");
                    payload = reason + "_playlist_check_failed";
                    recoveryAttempts.set(0);
                    mainHandler.postDelayed(new SplashTask2(activity, (String) payload, 3), 900L);
                } else if (retry) {
                    Log.w("SplashActivity", "Playlists locales détectées, nouvelle tentative de récupération (" + reason + ")");
                    payload = reason + "_playlists_present";
                    recoveryAttempts.set(0);
                    mainHandler.postDelayed(new SplashTask2(activity, (String) payload, 3), 900L);
                } else {
                    // With neither flag set there is no retry, and onboarding opens instead.
                    activity.openOnboarding(false);
                }
        }

    }
}
