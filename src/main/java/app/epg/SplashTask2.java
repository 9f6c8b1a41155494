package app.epg;

import android.util.Log;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.SplashActivity;

/** Tâches de l'écran de démarrage, choisies selon le mode. */
public final class SplashTask2 implements Runnable {

    /** Mode de déclenchement (voir usages). */
    public final int mode;
    /** Activité de démarrage. */
    public final SplashActivity activity;
    /** Origine du déclenchement, transmise aux méthodes de l'activité. */
    public final String source;

    public SplashTask2(SplashActivity activity, String source, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.source = source;
    }

    /**
     * Modes 1 and default both call attemptSessionRecovery.
     */
    @Override public final void run() {
        String source = this.source;
        SplashActivity activity = this.activity;
        switch (mode) {
            case 0:
                activity.handleRecoveryResult(null, source);
                return;
            case 1:
                activity.attemptSessionRecovery(source);
                return;
            case 2:
                // Vérifie la présence d'une playlist locale, puis route sur le thread UI
                boolean checkFailed = true;
                boolean hasLocalPlaylist = false;
                try {
                    // The database query runs on the current thread, so this mode must not be run
                    // on the UI thread.
                    hasLocalPlaylist = AppDatabase.getInstance(activity.getApplicationContext()).playlistDao().countAll() > 0;
                    checkFailed = false;
                } catch (Exception e) {
                    Log.w("SplashActivity", "Local playlist check failed (" + source + ")", e);
                }

                // Routing is posted to the UI thread with the check result, whether or not the
                // query failed.
                activity.runOnUiThread(new SplashRoutingTask(activity, checkFailed, source, hasLocalPlaylist));
                return;
            default:
                activity.attemptSessionRecovery(source);
                return;
        }
    }
}
