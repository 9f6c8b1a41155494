/*
 * Starts the stored intent from ContentMoreInfoActivity and swaps the default window animation for
 * the platform fade-in and fade-out, whatever the mode value.
 */
package app.epg;

import android.content.Intent;

import com.albevo.wave_iptv.ContentMoreInfoActivity;

public final class ActivityLaunchRunnable implements Runnable {
    public final int mode;
    public final ContentMoreInfoActivity activity;
    public final Intent intent;

    public ActivityLaunchRunnable(ContentMoreInfoActivity a, Intent i, int mode) {
        this.mode = mode;
        this.activity = a;
        this.intent = i;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Intent intent = this.intent;
        ContentMoreInfoActivity activity = this.activity;
        switch (this.mode) {
            case 0:
                activity.startActivity(intent);
                // overridePendingTransition must follow startActivity to apply to that launch.
                activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            default:
            activity.startActivity(intent);
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }
}
