package app.epg;

import android.util.Log;

import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.FilmsActivity;

/**
 * Saves a film whose details were just filled from the server (FilmDetailsConsumer2, kind 4, on
 * the films screen's background pool); a failed write is logged and the screen keeps its copy.
 */
public final class FilmUpdateTask implements Runnable {
    public final FilmsActivity activity;
    public final FilmEntity entity;
    public final int kind;

    public FilmUpdateTask(FilmsActivity activity, FilmEntity entity, int kind) {
        this.activity = activity;
        this.entity = entity;
        this.kind = kind;
    }

    @Override
    public void run() {
        try {
            activity.database.filmDao().update(entity);
        } catch (RuntimeException e) {
            Log.w("FilmsActivity", "saving film details failed id=" + entity.id, e);
        }
    }
}
