/*
 * Clears a film's stored viewing state in the database. It deletes the film's progress and
 * watch-history rows for the captured position and duration, then sets favorite to false on the
 * entity and writes it back with update. Kind 0 also deletes the continue-watching entry for the
 * same position and duration tagged "MOVIE"; every other kind leaves that entry.
 */
package app.epg;

import android.view.animation.DecelerateInterpolator;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.FilmsActivity;

public final class FilmProgressSaver2 implements Runnable {
    public final AppDatabase database;
    public final long position;
    public final long duration;
    public final FilmEntity film;
    public final int kind;

    public FilmProgressSaver2(AppDatabase appDatabase, long position, long duration, FilmEntity filmEntity, int kind) {
        this.kind = kind;
        this.database = appDatabase;
        this.position = position;
        this.duration = duration;
        this.film = filmEntity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        FilmEntity filmEntity = this.film;
        AppDatabase appDatabase = this.database;
        switch (this.kind) {
            case 0:
                DecelerateInterpolator decelerateInterpolator = FilmsActivity.decelerateInterpolator;
                // The progress DAO receives the film id in its own type, while the history DAO
                // receives it as a string through String.valueOf.
                appDatabase.filmProgressDao().deleteProgress(filmEntity.id, this.position, this.duration);
                appDatabase.watchHistoryDao().removeEntry(this.position, this.duration, String.valueOf(filmEntity.id));
                appDatabase.continueWatchingDao().deleteEntry(this.position, this.duration, "MOVIE");
                // The flag is changed on the captured entity object itself before update, so any
                // other holder of the same object also sees false.
                filmEntity.favorite = false;
                appDatabase.filmDao().update(filmEntity);
                return;
            default:
                DecelerateInterpolator decelerateInterpolator2 = FilmsActivity.decelerateInterpolator;
                appDatabase.filmProgressDao().deleteProgress(filmEntity.id, this.position, this.duration);
                appDatabase.watchHistoryDao().removeEntry(this.position, this.duration, String.valueOf(filmEntity.id));
                filmEntity.favorite = false;
                appDatabase.filmDao().update(filmEntity);
                return;
        }
    }
}
