/*
 * Defers selecting a film in FilmsActivity until the task runs. At run time it asks the activity
 * whether the filter key captured at construction still matches, and selects the film only if it
 * does, so a selection posted for a filter that has since changed is dropped.
 */
package app.epg;

import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.FilmsActivity;

public final class FilmActionTask implements Runnable {

    public final int type;

    public final FilmsActivity activity;

    public final String filterKey;

    public final FilmEntity film;

    public FilmActionTask(FilmsActivity filmsActivity, String filterKey, FilmEntity filmEntity, int type) {
        this.type = type;
        this.activity = filmsActivity;
        this.filterKey = filterKey;
        this.film = filmEntity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        FilmEntity filmEntity = this.film;
        String key = this.filterKey;
        FilmsActivity filmsActivity = this.activity;
        // The type 0 branch and the default branch run the same check and selection, so the type
        // value has no effect on the outcome.
        switch (this.type) {
            case 0:
                if (filmsActivity.matchesFilter(key)) {
                    filmsActivity.selectFilm(filmEntity);
                }
                break;
            default:
                if (filmsActivity.matchesFilter(key)) {
                    filmsActivity.selectFilm(filmEntity);
                }
                break;
        }
    }
}
