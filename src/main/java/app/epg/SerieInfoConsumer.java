/*
 * Receives asynchronous results for the series detail screen, with the mode choosing the kind of
 * result. Mode 0 takes a favorite flag, stores it on the activity and refreshes the favorite
 * button. Any other mode takes a provider JSON response and merges its "info" fields and TMDB id
 * into the activity's serie. It then saves the serie on loadExecutor when a database exists, and
 * posts a UI refresh to mainHandler.
 */
package app.epg;

import android.text.TextUtils;
import android.util.Log;

import com.albevo.wave_iptv.SerieDetailsActivity;
import com.albevo.wave_iptv.SerieEntity;

import java.util.function.Consumer;
import java.util.regex.Pattern;

import org.json.JSONObject;

public final class SerieInfoConsumer implements Consumer {
    public final int mode;
    public final SerieDetailsActivity activity;

    public SerieInfoConsumer(SerieDetailsActivity serieDetailsActivity, int i) {
        this.mode = i;
        this.activity = serieDetailsActivity;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object value) {
        switch (this.mode) {
            case 0:
                Boolean isFavorite = (Boolean) value;
                final SerieDetailsActivity serieDetailsActivity = this.activity;
                final Pattern pattern = SerieDetailsActivity.NUMERIC_SUFFIX_PATTERN;
                Log.d("SerieDetailsActivity", "[FAVORI] refreshFavoriteState: SÃ©rie " + serieDetailsActivity.serie.localId + " favori=" + isFavorite);
                // The favorite flag is stored in startResumeRefreshing before the button is
                // redrawn.
                serieDetailsActivity.startResumeRefreshing = isFavorite;
                serieDetailsActivity.updateFavoriteButton(isFavorite, false);
                break;
            default:
                final JSONObject res = (JSONObject) value;
                final SerieDetailsActivity serieDetailsActivity2 = this.activity;
                final Pattern numericSuffixPattern = SerieDetailsActivity.NUMERIC_SUFFIX_PATTERN;
                // A null response changes nothing: no merge, no save and no UI refresh.
                if (res == null) {
                    serieDetailsActivity2.getClass();
                    break;
                } else {
                    final SerieEntity serieEntity = serieDetailsActivity2.serie;
                    // Without a loaded serie the response is ignored entirely.
                    if (serieEntity != null) {
                        try {
                            // "info" may come as an object or as a JSON string
                            JSONObject info = res.optJSONObject("info");
                            if (info == null) {
                                Object rawInfo = res.opt("info");
                                if (rawInfo instanceof String) {
                                    String json = ((String) rawInfo).trim();
                                    // A string "info" is parsed only if, after trimming, it starts
                                    // with "{". Any other string, or a failed parse, leaves info
                                    // null, but the top-level TMDB lookup below still runs.
                                    if (!TextUtils.isEmpty(json) && json.startsWith("{")) {
                                        try {
                                            info = new JSONObject(json);
                                        } catch (Exception e) {
                                            Log.w("SerieDetailsActivity", "resolveSeriesInfoObject: info JSON string invalide", e);
                                            info = null;
                                        }
                                    } else {
                                        info = null;
                                    }
                                } else {
                                    info = null;
                                }
                            }

                            // Each field overwrites the entity only when non-empty, so a sparse
                            // response keeps earlier values.
                            if (info != null) {
                                // The cover URL, after firstUrl, is stored in the entity's group
                                // field, and the backdrop below goes into originalTitle.
                                String cover = SerieDetailsActivity.firstUrl(info.optString("cover", ""));
                                if (!TextUtils.isEmpty(cover)) {
                                    serieEntity.group = cover;
                                }
                                String backdropPath = SerieDetailsActivity.firstUrl(info.optString("backdrop_path", ""));
                                if (!TextUtils.isEmpty(backdropPath)) {
                                    serieEntity.originalTitle = backdropPath;
                                }
                                String youtubeTrailer = info.optString("youtube_trailer", "");
                                if (!TextUtils.isEmpty(youtubeTrailer)) {
                                    serieEntity.setTrailerUrl(youtubeTrailer);
                                }
                                String director = info.optString("director", "");
                                if (!TextUtils.isEmpty(director)) {
                                    serieEntity.setRealisateur(director);
                                }
                                String cast = info.optString("cast", "");
                                if (!TextUtils.isEmpty(cast)) {
                                    serieEntity.setActeurs(cast);
                                }
                                String genre = info.optString("genre", "");
                                if (!TextUtils.isEmpty(genre)) {
                                    serieEntity.setGenres(genre);
                                }
                                String releaseDate = info.optString("releaseDate", "");
                                if (!TextUtils.isEmpty(releaseDate)) {
                                    // The release date is stored in the country field.
                                    serieEntity.country = releaseDate;
                                }
                                String plot = info.optString("plot", "");
                                if (!TextUtils.isEmpty(plot)) {
                                    serieEntity.setDescription(plot);
                                }
                                String rating = info.optString("rating", "");
                                if (!TextUtils.isEmpty(rating)) {
                                    serieEntity.setNote(rating);
                                }
                                // Three keys are tried in order, tmdb_id, then tmdb, then tmdbid,
                                // and the first non-empty normalized value wins. For example,
                                // tmdb_id "" and tmdb "123" give normalizeTmdbId("123").
                                String tmdb = SerieDetailsActivity.normalizeTmdbId(info.optString("tmdb_id", null));
                                if (TextUtils.isEmpty(tmdb)) {
                                    tmdb = SerieDetailsActivity.normalizeTmdbId(info.optString("tmdb", null));
                                }
                                if (TextUtils.isEmpty(tmdb)) {
                                    tmdb = SerieDetailsActivity.normalizeTmdbId(info.optString("tmdbid", null));
                                }
                                if (!TextUtils.isEmpty(tmdb)) {
                                    serieDetailsActivity2.tmdbId = tmdb;
                                    // The TMDB id is written both to the activity's tmdbId and
                                    // through setImdbId.
                                    serieEntity.setImdbId(tmdb);
                                }
                            }

                            // A non-empty top-level id is applied after the info id, so it
                            // overrides it.
                            String topLevelTmdb = SerieDetailsActivity.resolveTmdbId(res);
                            if (!TextUtils.isEmpty(topLevelTmdb)) {
                                serieDetailsActivity2.tmdbId = topLevelTmdb;
                                serieEntity.setImdbId(topLevelTmdb);
                            }
                            // backdropCandidate is filled only when still empty, and only with a
                            // backdrop that isTmdbImageUrl accepts.
                            if (TextUtils.isEmpty(serieDetailsActivity2.backdropCandidate) && SerieDetailsActivity.isTmdbImageUrl(serieEntity.originalTitle)) {
                                serieDetailsActivity2.backdropCandidate = serieEntity.originalTitle;
                            }
                        } catch (Exception e2) {
                            // A parsing error stops the merge partway, but the fields set before
                            // it are kept, and the save and UI refresh below still run.
                            Log.w("SerieDetailsActivity", "applyProviderResponseToSerie: erreur de parsing JSON", e2);
                        }

                        // Without a database, the save is skipped but the UI refresh is still
                        // posted.
                        if (serieDetailsActivity2.database != null) {
                            serieDetailsActivity2.loadExecutor.execute(new DispatchTask2(serieDetailsActivity2, serieEntity, 11));
                        }
                        serieDetailsActivity2.mainHandler.post(new SerieDetailsTask(serieDetailsActivity2, 12));
                    }
                    break;
                }
        }
    }
}
