package app.epg;

import com.albevo.wave_iptv.FilmDetailsActivity;
import com.albevo.wave_iptv.entity.FilmProgressEntity;

/**
 * Shows the saved progress read in the background on the film details screen (FilmDetailsTask
 * modes 0 and 1); a null progress shows the film as not started.
 */
public final class FilmProgressRunnable implements Runnable {
    public final FilmDetailsActivity activity;
    public final FilmProgressEntity progress;
    public final int kind;

    public FilmProgressRunnable(FilmDetailsActivity activity, FilmProgressEntity progress, int kind) {
        this.activity = activity;
        this.progress = progress;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (activity.isFinishing() || activity.isDestroyed()) return;
        activity.updateWatchProgress(progress);
    }
}
