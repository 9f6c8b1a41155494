/*
 * Dispatches on an action code to one of four film-details steps, all acting on the one
 * FilmDetailsActivity passed in. Code 0 forwards a remote detail to UiTask on the main handler.
 * Code 1 merges a JSON response into currentFilm, saves it on the executor and posts a refresh.
 * Code 2 builds the VideoPlayerActivity intent with credentials and a resume position. Any other
 * code applies a progress/favorite pair to the views. The action code fixes which type accept
 * casts obj to, so a mismatched argument throws ClassCastException.
 */
package app.epg;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Pair;

import android.view.View;
import app.api.RemoteDetail;

import com.albevo.wave_iptv.FilmDetailsActivity;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.VideoPlayerActivity;
import com.albevo.wave_iptv.entity.FilmProgressEntity;

import java.util.function.Consumer;

import org.json.JSONException;
import org.json.JSONObject;

public final class FilmDetailsConsumer implements Consumer {
    /**
     * Selects the branch in accept: 0 expects a RemoteDetail, 1 a JSONObject, 2 a
     * FilmProgressEntity (may be null), and any other value a Pair.
     */
    public final int action;
    public final FilmDetailsActivity activity;

    public FilmDetailsConsumer(FilmDetailsActivity filmDetailsActivity, int i) {
        this.action = i;
        this.activity = filmDetailsActivity;
    }

    @Override
    public final void accept(Object obj) {
        FilmDetailsActivity activity = this.activity;
        switch (this.action) {
            case 0:
                RemoteDetail remoteDetail = (RemoteDetail) obj;
                // The detail is not touched here; UiTask action 4 handles it on the main handler's
                // thread.
                activity.mainHandler.post(new UiTask(activity, remoteDetail, 4));
                return;
            case 1:
                JSONObject response = (JSONObject) obj;
                // A null response leaves the film as it was and skips both the save and the
                // refresh below.
                if (response == null) {
                    int noFlags = FilmDetailsActivity.NO_FLAGS;
                    activity.getClass();
                    return;
                }
                FilmEntity filmEntity = activity.currentFilm;
                try {
                    // Each info field overwrites the film only when it is non-empty, so absent
                    // keys keep earlier values.
                    if (response.has("info")) {
                        JSONObject info = response.getJSONObject("info");
                        String movieImage = info.optString("movie_image", "");
                        if (!TextUtils.isEmpty(movieImage)) {
                            filmEntity.setLogoUrl(movieImage);
                        }
                        String coverBig = info.optString("cover_big", "");
                        if (!TextUtils.isEmpty(coverBig)) {
                            filmEntity.tvgId = coverBig;
                        }
                        String trailer = info.optString("youtube_trailer", "");
                        if (!TextUtils.isEmpty(trailer)) {
                            filmEntity.setTrailerUrl(trailer);
                        }
                        String director = info.optString("director", "");
                        if (!TextUtils.isEmpty(director)) {
                            filmEntity.setRealisateur(director);
                        }
                        String cast = info.optString("cast", "");
                        if (!TextUtils.isEmpty(cast)) {
                            // Splits on comma-space exactly and keeps at most three names, e.g.
                            // "A, B, C, D" becomes "A, B, C"; a list joined by bare commas stays a
                            // single entry.
                            String[] castNames = cast.split(", ");
                            StringBuilder sb = new StringBuilder();
                            for (int index = 0; index < Math.min(3, castNames.length); index++) {
                                if (index > 0) {
                                    sb.append(", ");
                                }
                                sb.append(castNames[index]);
                            }
                            filmEntity.cast = sb.toString();
                        }
                        String genre = info.optString("genre", "");
                        if (!TextUtils.isEmpty(genre)) {
                            filmEntity.setGenres(genre);
                        }
                        String duration = info.optString("duration", "");
                        if (!TextUtils.isEmpty(duration)) {
                            filmEntity.duree = duration;
                        }
                        String releaseDate = info.optString("releasedate", "");
                        if (!TextUtils.isEmpty(releaseDate)) {
                            filmEntity.setDateSortie(releaseDate);
                        }
                        String plot = info.optString("plot", "");
                        if (!TextUtils.isEmpty(plot)) {
                            filmEntity.description = plot;
                        }
                        String rating = info.optString("rating", "");
                        if (!TextUtils.isEmpty(rating)) {
                            filmEntity.setNote(rating);
                        }
                        // Three keys are tried in order, tmdb_id, then tmdb, then tmdbid, and the
                        // first non-empty one wins; it is trimmed and stored on both the activity
                        // and the film.
                        String tmdb = info.optString("tmdb_id", "");
                        if (TextUtils.isEmpty(tmdb)) {
                            tmdb = info.optString("tmdb", "");
                        }
                        if (TextUtils.isEmpty(tmdb)) {
                            tmdb = info.optString("tmdbid", "");
                        }
                        if (!TextUtils.isEmpty(tmdb)) {
                            activity.tmdbId = tmdb.trim();
                            filmEntity.setTmdbId(activity.tmdbId);
                        }
                    }
                    if (response.has("movie_data")) {
                        JSONObject movieData = response.getJSONObject("movie_data");
                        String added = movieData.optString("added", "");
                        if (!TextUtils.isEmpty(added)) {
                            // A value that does not parse as an int is logged and skipped, leaving
                            // the field unchanged.
                            try {
                                filmEntity.duration = Integer.parseInt(added);
                            } catch (NumberFormatException e) {
                                android.util.Log.w("FilmDetailsActivity", "applyApiResponseToFilm: impossible de parser la date 'added': " + added, e);
                            }
                        }
                        // Keeps the film's current extension when the key is absent.
                        filmEntity.extension = movieData.optString("container_extension", filmEntity.extension);
                    }
                } catch (JSONException parseError) {
                    // Thrown when info or movie_data is not an object; fields applied before the
                    // error stay set, and the save and refresh below still run.
                    android.util.Log.w("FilmDetailsActivity", "applyApiResponseToFilm: erreur de parsing JSON", parseError);
                }
                FilmEntity filmToSave = activity.currentFilm;
                // The save only runs when a database exists, and it runs on the executor while the
                // refresh goes to the main handler, so the two are not ordered relative to each
                // other.
                if (activity.database != null) {
                    activity.executor.execute(new UiTask(activity, filmToSave, 5));
                }
                activity.mainHandler.post(new FilmDetailsRunnable(activity, 9));
                return;
            case 2:
                FilmProgressEntity progress = (FilmProgressEntity) obj;
                int noFlagsForLaunch = FilmDetailsActivity.NO_FLAGS;
                Intent intent = new Intent(activity, (Class<?>) VideoPlayerActivity.class);
                intent.putExtra("filmId", activity.currentFilm.id);
                intent.putExtra("filmName", activity.filmTitle);
                intent.putExtra("videoUrl", activity.filmSubtitle);
                intent.putExtra("userId", activity.userId);
                intent.putExtra("playlistId", activity.playlistId);
                // Server, username and password are added only when credentials resolve; otherwise
                // the player gets only ids, title and URL.
                LabelledValues credentials = activity.resolveCredentials();
                if (credentials != null) {
                    intent.putExtra("serverUrl", credentials.label);
                    intent.putExtra("username", credentials.value);
                    intent.putExtra("password", credentials.extra);
                }
                // Resume needs a positive saved position, a positive duration and a film not
                // marked watched; e.g. progress 1200, duration 5400, watched false sets
                // start_position 1200 and should_resume true.
                if (progress != null && progress.getProgress() > 0 && progress.getDuration() > 0 && !progress.isWatched()) {
                    intent.putExtra("start_position", progress.getProgress());
                    intent.putExtra("should_resume", true);
                }
                // Request code 1001 identifies this launch when the player's result comes back to
                // the activity.
                activity.startActivityForResult(intent, 1001);
                return;
            default:
                Pair pair = (Pair) obj;
                int noFlagsForUi = FilmDetailsActivity.NO_FLAGS;
                // The pair can arrive after the screen has closed; views are not updated then.
                if (activity.isFinishing() || activity.isDestroyed()) {
                    android.util.Log.w("FilmDetailsActivity", "loadProgression/Favoris: Activit\u00c3\u00a9 d\u00c3\u00a9truite avant la fin, abandon.");
                    return;
                }
                // The elapsed time is only logged.
                long startTime = System.currentTimeMillis();
                android.util.Log.d("FilmDetailsActivity", "[PERF UI] Mise \u00c3\u00a0 jour UI Progression/Favoris START");
                FilmProgressEntity savedProgress = (FilmProgressEntity) pair.first;
                activity.favorite = (Boolean) pair.second;
                activity.updateFavoriteButton(false);
                activity.updateWatchProgress(savedProgress);
                activity.trailerButton.setVisibility(View.VISIBLE);
                long elapsed = System.currentTimeMillis() - startTime;
                android.util.Log.d("FilmDetailsActivity", "[PERF UI] Mise \u00c3\u00a0 jour UI Progression/Favoris FIN: " + elapsed + " ms");
                return;
        }
    }
}
