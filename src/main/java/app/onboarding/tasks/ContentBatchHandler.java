/*
 * Consumes paged batches of JSON items and turns them into entities held in lists it shares with
 * the owning load task. With mode 0, each object that has a stream_id and a name becomes a
 * FilmEntity, with its fields filled under two sets of names, plus a ContentHashEntity keyed on
 * its TMDB id. Any other mode hands each object to the owner's series parser. Both lists go to the
 * owner's flush method once the film list reaches the activity's delayMs value, and the skip
 * counter grows for each unparsed item. After each batch the received count is set and a
 * CategoryDisplayTask is posted to the UI thread.
 */
package app.onboarding.tasks;

import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.entity.ContentHashEntity;
import com.albevo.wave_iptv.entity.GroupEntity;

import app.api.BatchAction;
import app.util.AppUtils;
import app.util.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * Traite les lots d'éléments reçus de l'API : le mode 0 construit les films et leurs
 * hashes de contenu, l'autre mode délègue l'analyse des séries au chargeur.
 * Les éléments ignorés sont comptés et les listes sont enregistrées dès qu'elles
 * atteignent la taille de lot.
 */
public final class ContentBatchHandler implements BatchAction {

    /**
     * Supplies the cancel flag, the user and playlist ids, the group lookup, the API client and
     * the flush methods used for every item.
     */
    public final M3uLoadTask owner;
    /**
     * Group lookup map, handed unchanged to resolveGroup and parseSerie.
     */
    public final HashMap groups;
    /**
     * Receives the built films, or whatever parseSerie appends outside mode 0, until a flush takes
     * them; its size is also what triggers that flush.
     */
    public final ArrayList films;
    /**
     * Receives one ContentHashEntity per film whose hash key could be built, so it can hold fewer
     * items than films.
     */
    public final ArrayList entities;
    /**
     * Raised by one for each item that ends without parsed set in mode 0, or for which parseSerie
     * returns false in the other mode.
     */
    public final AtomicInteger skippedCount;
    public final AtomicInteger receivedCount;
    /**
     * 0 handles films; every other value handles series.
     */
    public final int mode;

    public ContentBatchHandler(M3uLoadTask owner, HashMap groups, ArrayList films, ArrayList entities, AtomicInteger skippedCount, AtomicInteger receivedCount, int mode) {
        this.owner = owner;
        this.groups = groups;
        this.films = films;
        this.entities = entities;
        this.skippedCount = skippedCount;
        this.receivedCount = receivedCount;
        this.mode = mode;
    }

    @Override
    public void onBatchLoaded(int endIndex, ArrayList data) {
        switch (mode) {
            case 0: {
                // Cancellation is checked once per batch: a cancelled batch leaves the counters
                // and progress untouched, while a batch already inside its loop runs to the end.
                if (owner.cancelled) return;
                int startIdx = Math.max(0, endIndex - data.size());
                for (int j = 0; j < data.size(); j++) {
                    JSONObject obj = (JSONObject) data.get(j);
                    int currentIndex = startIdx + j;
                    // Stays false on every path that leaves the item early, which is what makes
                    // the item count as skipped below.
                    boolean parsed = false;
                    // "break item" abandonne l'élément courant, qui est alors compté comme ignoré
                    item:
                    try {
                        if (obj.has("stream_id") && obj.has("name")) {
                            int streamId;
                            try {
                                streamId = obj.getInt("stream_id");
                            } catch (Exception e) {
                                M3uLoadTask.logFilmSkip("invalid stream_id", e, currentIndex);
                                break item;
                            }
                            String categoryId = obj.optString("category_id", "");
                            // A category that does not resolve falls back to the playlist's
                            // default VOD group; if that is also null, the film gets no group id,
                            // a null group name and the order 9999.
                            GroupEntity groupEntity = owner.resolveGroup(categoryId, "VOD", groups);
                            if (groupEntity == null) {
                                groupEntity = owner.getOrCreateDefaultGroup(owner.playlistId, "VOD");
                            }
                            FilmEntity film = new FilmEntity();
                            // Fields are filled as written: startTime holds the user id, endTime
                            // the playlist id, and fileSize the group id (null without a group).
                            film.id = streamId;
                            film.startTime = owner.userId;
                            film.endTime = owner.playlistId;
                            film.fileSize = groupEntity != null ? Long.valueOf(groupEntity.getId()) : null;
                            film.name = obj.optString("name", owner.activity.getString(R.string.default_unknown_content));
                            film.rating = obj.optString("plot", "");
                            try {
                                // A URL failure does not drop the film; it is kept with an empty
                                // stream URL.
                                film.imageUrl = owner.apiClient.buildVodStreamUrl(streamId, obj.optString("container_extension", ""));
                            } catch (Exception e) {
                                M3uLoadTask.logFilmWarning("could not build stream URL", e, currentIndex);
                                film.imageUrl = "";
                            }
                            film.description = obj.optString("stream_icon", "");
                            film.cast = obj.optString("rating", "0");
                            film.country = categoryId;
                            String added = obj.optString("added", "");
                            // A result of 0 from the added field is taken as no date, so
                            // last_modified is tried instead; if both give 0, the film's date
                            // stays 0.
                            int addedEpoch = DateUtils.toUnixSeconds(added);
                            if (addedEpoch == 0) {
                                addedEpoch = DateUtils.toUnixSeconds(obj.optString("last_modified", ""));
                            }
                            film.duration = addedEpoch;
                            film.genre = obj.optString("container_extension", "");
                            film.releaseYear = groupEntity != null ? groupEntity.getOrder() : 9999;
                            try {
                                String tmdbId = AppUtils.resolveTmdbId(obj);
                                if (!tmdbId.isEmpty()) {
                                    film.setDirector(tmdbId);
                                }
                            } catch (Exception e) {
                                // Identifiant optionnel : une erreur ici est ignorée
                            }
                            // A movie_data failure only logs a warning: the film is still kept
                            // with whatever fields were set before the failure, and a non-numeric
                            // year leaves sortOrder as it was.
                            try {
                                if (obj.has("movie_data")) {
                                    JSONObject movieData = obj.getJSONObject("movie_data");
                                    film.originalTitle = movieData.optString("cast", "");
                                    film.title = movieData.optString("director", "");
                                    film.synopsis = movieData.optString("genre", "");
                                    film.backdropUrl = movieData.optString("releasedate", "");
                                    film.posterUrl = movieData.optString("duration", "");
                                    film.streamUrl = movieData.optString("youtube_trailer", "");
                                    film.tvgId = movieData.optString("backdrop_path", "");
                                    try {
                                        String year = movieData.optString("year", "");
                                        if (!year.isEmpty()) {
                                            film.sortOrder = Integer.parseInt(year);
                                        }
                                    } catch (NumberFormatException e3) {
                                    }
                                }
                            } catch (Exception e4) {
                                M3uLoadTask.logFilmWarning("could not parse movie_data", e4, currentIndex);
                            }
                            // The same film under the names the films insert (FilmDaoImpl) binds and the films screen queries.
                            film.userId = owner.userId;
                            film.playlistId = owner.playlistId;
                            film.groupId = film.fileSize;
                            film.setNom(film.name);
                            film.setUrlStream(film.imageUrl);
                            film.setLogoUrl(film.description);
                            film.setDescription(film.rating);
                            film.setNote(film.cast);
                            film.setCategoryId(categoryId);
                            film.setExtension(film.genre);
                            film.setDateAjout(addedEpoch);
                            film.setGroupOrder(film.releaseYear);
                            film.setTmdbId(film.director);
                            film.setGroupe(groupEntity != null ? groupEntity.getOriginalName() : null);
                            // The film is added before its hash is built, so a hash failure keeps
                            // the film but leaves it without a ContentHashEntity.
                            films.add(film);
                            try {
                                // resolveTmdbId is called again here; if it throws, the catch
                                // below skips only the hash entry.
                                String vodInfoKey = AppUtils.buildVodInfoKey(AppUtils.resolveTmdbId(obj), obj);
                                ContentHashEntity contentHashEntity = new ContentHashEntity();
                                contentHashEntity.contentType = "film";
                                contentHashEntity.contentId = film.id;
                                contentHashEntity.userId = owner.userId;
                                contentHashEntity.playlistId = owner.playlistId;
                                contentHashEntity.hash = vodInfoKey;
                                contentHashEntity.lastChecked = new Date();
                                entities.add(contentHashEntity);
                            } catch (Exception e2) {
                                M3uLoadTask.logFilmWarning("could not calculate hash", e2, currentIndex);
                            }
                            // Reached only after the film is in the list, so a film that was added
                            // is never counted as skipped.
                            parsed = true;
                        } else {
                            M3uLoadTask.logFilmSkip("missing required fields", null, currentIndex);
                        }
                    } catch (Exception e5) {
                        M3uLoadTask.logFilmSkip("unexpected error", e5, currentIndex);
                    }
                    if (!parsed) {
                        skippedCount.incrementAndGet();
                    }
                    // Checked after every item, so a flush happens mid-batch as soon as the list
                    // reaches delayMs; with a threshold of 200, the 200th film triggers it.
                    if (films.size() >= owner.activity.delayMs) {
                        owner.flushFilms(films, entities);
                    }
                }
                // Set rather than added: the count records the end position of the last batch
                // handled, skipped items included.
                receivedCount.set(endIndex);
                // The mode argument is 0 here and 1 in the series branch.
                owner.activity.runOnUiThread(new CategoryDisplayTask(owner, endIndex, endIndex, 0));
                break;
            }
            default: {
                if (owner.cancelled) return;
                int startIdx = Math.max(0, endIndex - data.size());
                for (int j = 0; j < data.size(); j++) {
                    // parseSerie appends to the same films and entities lists; a false result
                    // counts as one skip.
                    if (!owner.parseSerie((JSONObject) data.get(j), groups, startIdx + j, films, entities)) {
                        skippedCount.incrementAndGet();
                    }
                    if (films.size() >= owner.activity.delayMs) {
                        // Same threshold as for films, but the lists go to flushSeries.
                        owner.flushSeries(films, entities);
                    }
                }
                receivedCount.set(endIndex);
                owner.activity.runOnUiThread(new CategoryDisplayTask(owner, endIndex, endIndex, 1));
                break;
            }
        }
    }
}
