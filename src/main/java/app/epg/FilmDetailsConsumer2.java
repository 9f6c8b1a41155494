/*
 * Copies the fields of a details JSON object into a film or series entity that the caller already
 * holds, then reports back to the activity. The constructor fixes the entity, its list position
 * and a key string, and accept receives the JSONObject. Every optString call passes the entity's
 * current value as its fallback, so a key missing from the response leaves that field as it was.
 * If anything counted as changed, a background task stores the entity. In both branches a
 * UI-thread task then gets the entity, the key and the position, even after a parse error.
 */
package app.epg;

import android.os.Parcelable;
import android.util.Log;

import app.util.AppUtils;

import com.albevo.wave_iptv.BaseActivity;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

import java.util.function.Consumer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Applies fetched film or series details, or a VOD availability result,
 * to the calling activity.
 */
public final class FilmDetailsConsumer2 implements Consumer {

    /**
     * 0 applies film details, 1 applies series details. (A player's VOD availability kind, that
     * nothing created, is gone.)
     */
    public final int flags;

    /**
     * Held as a BaseActivity, but both branches cast it back to FilmsActivity, which the
     * constructor's parameter type guarantees.
     */
    public final BaseActivity activity;
    /**
     * The entity is changed in place. It must be a FilmEntity when flags is 0 and a SerieEntity
     * when flags is 1, or the cast in accept throws ClassCastException.
     */
    public final Object impl;
    /**
     * Not read here beyond being passed unchanged, with position, to the UI-thread task.
     */
    public final String accounting;
    public final int position;

    public FilmDetailsConsumer2(int position, int flags, Parcelable impl, FilmsActivity activity, String accounting) {
        this.flags = flags;
        this.activity = activity;
        this.impl = impl;
        this.accounting = accounting;
        this.position = position;
    }

    @Override
    public final void accept(Object obj) {
        // A flags value other than 0 or 1 does nothing: no update and no UI callback.
        switch (flags) {
            case 0: {
                FilmEntity film = (FilmEntity) impl;
                JSONObject info = (JSONObject) obj;
                FilmsActivity filmsActivity = (FilmsActivity) activity;
                // Set when the info or movie_data object has at least one key, or when the extra
                // info string is nonempty. Field values are never compared, so an unchanged but
                // nonempty response still triggers a save.
                boolean changed = false;
                try {
                    if (info.has("info")) {
                        JSONObject details = info.getJSONObject("info");
                        if (details.length() > 0) {
                            changed = true;
                        }
                        film.posterUrl = details.optString("movie_image", film.posterUrl);
                        film.imageUrl = details.optString("cover_big", film.imageUrl);
                        film.setTrailerUrl(details.optString("youtube_trailer", film.getTrailerUrl()));
                        film.director = details.optString("director", film.director);
                        String cast = details.optString("cast", "");
                        if (!cast.isEmpty()) {
                            // keep only the first three cast members
                            String[] names = cast.split(", ");
                            StringBuilder builder = new StringBuilder();
                            // Splits on exactly ", ", so "A, B, C, D" becomes "A, B, C", while
                            // "A,B,C,D" counts as one name and is kept whole.
                            for (int k = 0; k < Math.min(3, names.length); k++) {
                                if (k > 0) {
                                    builder.append(", ");
                                }
                                builder.append(names[k]);
                            }
                            film.cast = builder.toString();
                        }
                        film.genre = details.optString("genre", film.genre);
                        film.duree = details.optString("duration", film.duree);
                        film.setDateSortie(details.optString("releasedate", film.getDateSortie()));
                        film.setDescription(details.optString("plot", film.getDescription()));
                    }
                    if (info.has("movie_data")) {
                        JSONObject movieData = info.getJSONObject("movie_data");
                        if (movieData.length() > 0) {
                            changed = true;
                        }
                        // A nonempty value is parsed as an integer, and non-numeric text sets the
                        // date to 0. An empty or missing value leaves the date untouched.
                        String added = movieData.optString("added", "");
                        if (!added.isEmpty()) {
                            try {
                                film.setDateAjout(Integer.parseInt(added));
                            } catch (NumberFormatException e) {
                                film.setDateAjout(0);
                            }
                        }
                        // The fallback here reads the extension field directly, while the other
                        // fields go through their getters.
                        film.setExtension(movieData.optString("container_extension", film.extension));
                    }
                    // Whatever AppUtils.extractInfoString returns, if nonempty, is handed to
                    // applyInfo and counts as a change on its own.
                    String extra = AppUtils.extractInfoString(info);
                    if (!extra.isEmpty()) {
                        film.applyInfo(extra);
                        changed = true;
                    }
                } catch (JSONException e) {
                    // getJSONObject throws when "info" or "movie_data" is present but not an
                    // object. Fields assigned before that point keep their new values, and changed
                    // may already be true, so the save below can still run.
                    Log.w("FilmsActivity",
                            "ensureFilmDetails: JSON parse error filmId=" + film.id + " filmName=" + film.name,
                            e);
                }
                if (changed) {
                    // The store runs off the UI thread, and only when the response actually
                    // carried data.
                    filmsActivity.runInBackground(new FilmUpdateTask(filmsActivity, film, 4));
                }
                // Posted in all cases so the caller always gets its callback. The last argument is
                // 4 here and 3 in the series branch.
                filmsActivity.runOnUiThread(new com.google.firebase.firestore.local.t_2(filmsActivity, accounting, film, position, 4));
                break;
            }
            case 1: {
                SerieEntity serie = (SerieEntity) impl;
                JSONObject info = (JSONObject) obj;
                FilmsActivity filmsActivity = (FilmsActivity) activity;
                boolean changed = false;
                try {
                    if (info.has("info")) {
                        JSONObject details = info.getJSONObject("info");
                        // Assigned rather than only set to true, which is safe because this is the
                        // first place the series branch sets it.
                        changed = details.length() > 0;
                        serie.cover = details.optString("cover", serie.cover);
                        serie.setBackdropUrl(details.optString("backdrop_path", serie.getBackdropUrl()));
                        serie.setTrailerUrl(details.optString("youtube_trailer", serie.getTrailerUrl()));
                        serie.director = details.optString("director", serie.director);
                        // The series cast is copied whole, with no three-name limit as in the film
                        // branch.
                        serie.cast = details.optString("cast", serie.cast);
                        serie.genre = details.optString("genre", serie.genre);
                        // The series branch reads "releaseDate", while the film branch reads
                        // "releasedate".
                        serie.setDateSortie(details.optString("releaseDate", serie.getDateSortie()));
                        serie.plot = details.optString("plot", serie.plot);
                        serie.setNote(details.optString("rating", serie.getNote()));
                    }
                    // Series have no movie_data step, so only info and the extra string can mark a
                    // change.
                    String extra = AppUtils.extractInfoString(info);
                    if (!extra.isEmpty()) {
                        serie.applyInfo(extra);
                        changed = true;
                    }
                } catch (JSONException e) {
                    Log.w("FilmsActivity",
                            "ensureSerieDetails: JSON parse error serieId=" + serie.id + " serieName=" + serie.name,
                            e);
                }
                if (changed) {
                    filmsActivity.runInBackground(new SerieUpdateTask(filmsActivity, serie, 4));
                }
                filmsActivity.runOnUiThread(new com.google.firebase.firestore.local.t_2(filmsActivity, accounting, serie, position, 3));
                break;
            }
        }
    }
}
