/*
 * Leaves the splash screen by starting the given intent and finishing the splash activity; every
 * mode does the same.
 */
package app.epg;

import android.content.Intent;

import com.albevo.wave_iptv.SplashActivity;

public final class SplashLaunchTask implements Runnable {
    /**
     * Every value, including those outside 0 to 2, takes the same path.
     */
    public final int mode;
    public final SplashActivity activity;
    public final Intent intent;

    public SplashLaunchTask(SplashActivity activity, Intent intent, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                int flag = SplashActivity.INITIAL_STATE;
                activity.startActivity(intent);
                // finish() comes after startActivity, so the splash is removed from the back stack
                // once the next screen is launched.
                activity.finish();
                break;
            case 1:
                flag = SplashActivity.INITIAL_STATE;
                activity.startActivity(intent);
                activity.finish();
                break;
            case 2:
                flag = SplashActivity.INITIAL_STATE;
                activity.startActivity(intent);
                activity.finish();
                break;
            default:
                flag = SplashActivity.INITIAL_STATE;
                activity.startActivity(intent);
                activity.finish();
        }
    }
}
