/*
 * Runnable that writes one film row back through filmDao().update on whichever thread runs it.
 * Every mode value leads to the same update call.
 */
package app.epg;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.FilmEntity;

public final class FilmSaveTask implements Runnable {
    /**
     * Chooses a switch case in run, but both paths perform an identical update.
     */
    public final int mode;
    public final AppDatabase database;
    public final FilmEntity film;

    public FilmSaveTask(AppDatabase database, FilmEntity film, int mode) {
        this.mode = mode;
        this.database = database;
        this.film = film;
    }

    @Override
    public final void run() {
        FilmEntity f = film;
        AppDatabase db = database;
        switch (mode) {
            default:
                db.filmDao().update(f);
                break;
            case 0:
                db.filmDao().update(f);
                break;
        }
    }
}
