/*
 * Error callback for a film lookup in SearchResultAdapter: it logs the failure with the film name
 * and key, removes the key from pendingKeys and schedules a retry.
 */
package app.epg;

import android.util.Log;

import com.albevo.wave_iptv.FilmEntity;

import java.util.function.Function;

public final class FilmErrorHandler implements Function {
    public final SearchResultAdapter adapter;
    public final FilmEntity film;
    public final String key;

    public FilmErrorHandler(SearchResultAdapter adapter, FilmEntity film, String key) {
        this.adapter = adapter;
        this.film = film;
        this.key = key;
    }

    @Override
    public Object apply(Object o) {
        Throwable throwable = (Throwable) o;
        Log.e("GlobalSearchAdapter", "\u00c3\u2030chec de l'appel API pour le film " + film.name + " (" + key + ")", throwable);
        // Removed before scheduleRetry is called, so the key is no longer pending when the retry
        // is set up.
        adapter.pendingKeys.remove(key);

        adapter.scheduleRetry();

        return null;
    }
}
