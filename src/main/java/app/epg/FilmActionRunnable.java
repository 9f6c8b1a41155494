/*
 * Runs one action on FilmsActivity for a captured film, chosen by kind. Kinds 0 and 3 both bind
 * the details and load the poster, passing true and false respectively. Kind 1 selects the film,
 * and kind 2 loads the film's description string into the poster view. Any other kind saves the
 * film through a FilmSaveTask on the database.
 */
package app.epg;

import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.FilmsActivity;

public final class FilmActionRunnable implements Runnable {
    public final FilmEntity film;
    public final FilmsActivity activity;
    public final int kind;

    public FilmActionRunnable(FilmsActivity filmsActivity, FilmEntity filmEntity, int kind) {
        this.kind = kind;
        this.activity = filmsActivity;
        this.film = filmEntity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        FilmEntity filmEntity = this.film;
        FilmsActivity filmsActivity = this.activity;
        switch (this.kind) {
            case 0:
                DecelerateInterpolator decelerateInterpolator = FilmsActivity.decelerateInterpolator;
                filmsActivity.bindFilmDetails(filmEntity);
                filmsActivity.loadPoster(filmEntity, true);
                return;
            case 1:
                DecelerateInterpolator decelerateInterpolator2 = FilmsActivity.decelerateInterpolator;
                filmsActivity.selectFilm(filmEntity);
                return;
            case 2:
                ImageView imageView = filmsActivity.posterView;
                if (filmEntity != null) {
                    // The description field is the value passed to loadImage; a null film is
                    // skipped in this branch only.
                    filmsActivity.loadImage(filmEntity.description, imageView);
                    return;
                }
                return;
            case 3:
                DecelerateInterpolator decelerateInterpolator3 = FilmsActivity.decelerateInterpolator;
                filmsActivity.bindFilmDetails(filmEntity);
                filmsActivity.loadPoster(filmEntity, false);
                return;
            default:
                DecelerateInterpolator decelerateInterpolator4 = FilmsActivity.decelerateInterpolator;
                // The save happens only when checkAndReopen succeeds and getInstance returns
                // non-null; otherwise the film is not saved and nothing reports it. The
                // FilmSaveTask, built with kind 1, is run through runWithDbRetry.
                if (AppDatabase.checkAndReopen(filmsActivity.getApplicationContext())) {
                    AppDatabase appDatabase = AppDatabase.getInstance(filmsActivity.getApplicationContext());
                    if (appDatabase != null) {
                        FilmsActivity.runWithDbRetry(new FilmSaveTask(appDatabase, filmEntity, 1));
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
