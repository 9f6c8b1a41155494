package app.epg;

import android.util.Log;

import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.FilmsActivity;

/**
 * Saves a series whose details were just filled from the server (FilmDetailsConsumer2, kind 4, on
 * the films screen's background pool); a failed write is logged and the screen keeps its copy.
 */
public final class SerieUpdateTask implements Runnable {
    public final FilmsActivity activity;
    public final SerieEntity entity;
    public final int kind;

    public SerieUpdateTask(FilmsActivity activity, SerieEntity entity, int kind) {
        this.activity = activity;
        this.entity = entity;
        this.kind = kind;
    }

    @Override
    public void run() {
        try {
            activity.database.serieDao().updateSerie(entity);
        } catch (RuntimeException e) {
            Log.w("FilmsActivity", "saving series details failed id=" + entity.id, e);
        }
    }
}
