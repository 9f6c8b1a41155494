package app.epg;

import android.util.Log;
import android.widget.Toast;

import com.albevo.wave_iptv.FilmDetailsActivity;
import com.albevo.wave_iptv.R;

/**
 * Merged UI task reporting a failure; kind picks the screen. Kind 3: the film details screen's
 * favourite toggle failed (FilmDetailsTask), the user is told and the flag stays as it was.
 */
public final class ErrorDialogTask implements Runnable {
    public final Object target;
    public final Object payload;
    public final int kind;

    public ErrorDialogTask(Object target, Object payload, int kind) {
        this.target = target;
        this.payload = payload;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 3: {
                FilmDetailsActivity activity = (FilmDetailsActivity) target;
                Log.w("FilmDetailsActivity", "favorite toggle failed", (Throwable) payload);
                if (!activity.isFinishing()) {
                    Toast.makeText(activity, R.string.error_favorite_action, Toast.LENGTH_SHORT).show();
                }
                return;
            }
            case 21: {
                // M3ULoadingActivity with LOAD_CONTENT_FOR_ACTIVE_PLAYLIST: the active playlist read
                // from the database (ActivityResultConsumer kind 1) is loaded again for the session.
                com.albevo.wave_iptv.M3ULoadingActivity activity = (com.albevo.wave_iptv.M3ULoadingActivity) target;
                PlaylistInfo info = (PlaylistInfo) payload;
                if (activity.isFinishing()) return;
                activity.startLoading(info.url, info.name, info.type, info.serverUrl, info.username, info.password, -1L);
                return;
            }
            default:
                throw new IllegalStateException("ErrorDialogTask kind " + kind + " is not written");
        }
    }
}
