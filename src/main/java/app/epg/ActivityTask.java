package app.epg;

import android.app.Activity;
import android.content.Intent;

/**
 * UI-thread task of a screen; kind picks the caller. Kind 20 (profile selection) opens the startup
 * screen with the resolved intent and closes the profile screen; kind 23 hands the splash screen its
 * session recovery result. Other kinds belong to their
 * screens and are not written here.
 */
public final class ActivityTask implements Runnable {
    public final Activity activity;
    public final Object first;
    public final Object second;
    public final int kind;

    public ActivityTask(Activity activity, Object first, Object second, int kind) {
        this.activity = activity;
        this.first = first;
        this.second = second;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 20: {
                // first is the resolved startup intent (may be null), second the intent to open.
                Intent intent = (Intent) second;
                activity.startActivity(intent);
                activity.finish();
                break;
            }
            case 23:
                // Splash screen: first is the session recovery result, second the reason.
                ((com.albevo.wave_iptv.SplashActivity) activity).handleRecoveryResult((app.session.SessionRecoveryResult) first, (String) second);
                break;
            default:
                break;
        }
    }
}
