/*
 * Error callback for a failed asynchronous step: it takes the Throwable and always returns null.
 * The mode decides how target is cast and what happens. Mode 0 logs a warning and posts
 * FilmDetailsRunnable mode 8 on the details activity's mainHandler. Mode 1 removes movieId from
 * the adapter's pendingKeys and schedules a retry. Any other mode logs an error and runs
 * SplashUiRunnable on the splash UI thread.
 */
package app.epg;

import android.util.Log;

import com.albevo.wave_iptv.FilmDetailsActivity;
import com.albevo.wave_iptv.SplashActivity;

import java.util.function.Function;

public final class ErrorLogger implements Function {
    public final int mode;
    public final Object target;
    public final String movieId;

    public ErrorLogger(Object target, int mode, String movieId) {
        this.mode = mode;
        this.target = target;
        this.movieId = movieId;
    }

    public final Object apply(Object o) {
        String movieId = this.movieId;
        Object target = this.target;
        int mode = this.mode;
        Throwable error = (Throwable)o;
        // A target that does not match the mode's class makes the cast throw ClassCastException.
        switch (mode) {
            case 0:
                FilmDetailsActivity activity = (FilmDetailsActivity)target;
                StringBuilder message = new StringBuilder();
                message.append("TMDB: erreur lors de la r\u00c3\u00a9cup\u00c3\u00a9ration des infos (movieId=");
                message.append(movieId);
                message.append(")");
                Log.w("FilmDetailsActivity", message.toString(), error);
                activity.mainHandler.post(new FilmDetailsRunnable(activity, 8));
                break;
            case 1:
                SearchResultAdapter adapter = (SearchResultAdapter)target;
                adapter.pendingKeys.remove(movieId);
                adapter.scheduleRetry();
                break;
            default:
                SplashActivity splash = (SplashActivity)target;
                Log.e("SplashActivity", "attemptSessionRecovery: erreur (" + movieId + ")", error);
                splash.runOnUiThread(new SplashUiRunnable(splash, movieId, 0));
                break;
        }

        return null;
    }
}
