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
            default:
                throw new IllegalStateException("ErrorDialogTask kind " + kind + " is not written");
        }
    }
}
