/*
 * Logs a failed film-details fetch with the film id and the throwable, then returns null so
 * whatever applies this function gets null instead of the error.
 */
package app.epg;

import android.util.Log;

import java.util.function.Function;

public final class FilmDetailsErrorHandler implements Function {
    public final int filmId;

    public FilmDetailsErrorHandler(int filmId) {
        this.filmId = filmId;
    }

    @Override
    public final Object apply(Object throwable) {
        Throwable error = (Throwable) throwable;
        Log.e("VideoPlayerActivity",
                "Erreur lors de la récupération des détails du film (filmId: " + filmId + ")", error);
        return null;
    }
}
