/*
 * Completion callback that either clears a pending-request flag on a FilmDetailsActivity or passes
 * a login result and its error to SplashActivity on the UI thread. The mode given at construction
 * picks the branch, and the activity passed in must be of the type that branch casts to.
 */
package app.epg;

import com.albevo.wave_iptv.BaseActivity;
import com.albevo.wave_iptv.FilmDetailsActivity;
import com.albevo.wave_iptv.SplashActivity;

import java.util.function.BiConsumer;

/**
 * BiConsumer de fin de tache : remet un indicateur de FilmDetailsActivity a false
 * (modes 0 et 1), ou transmet le resultat a SplashActivity sur le thread UI.
 */
public final class ActivityCompletionConsumer implements BiConsumer {
    public final int mode;
    public final BaseActivity activity;

    public ActivityCompletionConsumer(BaseActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void accept(Object a, Object b) {
        // Modes 0 and 1 ignore both arguments; any other mode reads a as the Boolean result and b
        // as the Throwable.
        switch (mode) {
            case 0: {
                FilmDetailsActivity filmActivity = (FilmDetailsActivity) activity;
                filmActivity.metadataRequested = false;
                break;
            }
            case 1: {
                FilmDetailsActivity filmActivity2 = (FilmDetailsActivity) activity;
                filmActivity2.detailsRequested = false;
                break;
            }
            default: {
                Boolean loggedIn = (Boolean) a;
                Throwable error = (Throwable) b;
                // If the mode and the activity type do not match, the cast fails here with a
                // ClassCastException.
                SplashActivity splashActivity = (SplashActivity) activity;
                splashActivity.runOnUiThread(new DispatchTask(splashActivity, error, loggedIn, 25));
                break;
            }
        }
    }
}
