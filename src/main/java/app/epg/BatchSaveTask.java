/*
 * Writes one batch of parsed catalogue entries to the database. Mode chooses films (1 and any
 * value other than 0 or 2) or series (0 and 2). Each run inserts the new rows in items, then, for
 * each entry in entities, loads the stored row with the same key, copies fresh metadata into it
 * and saves it. Finally it deletes the ids in hashes through hashDao. These steps run in that
 * order in one call, so an exception from an insert or update stops the run before the hash rows
 * are deleted. The lists are raw, so their elements must be the entity type the mode expects, or
 * the casts in the update loops fail.
 */
package app.epg;

import android.text.TextUtils;
import android.util.Log;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.dao.ContentHashDao;

import java.util.Iterator;
import java.util.List;

public final class BatchSaveTask implements Runnable {
    /**
     * Selects the entity kind and the variant of the update rules: 0 and 2 handle series, while 1
     * and every other value handle films.
     */
    public final int mode;
    /**
     * Entities to insert as new rows, passed as they are to insertAll of the DAO for the mode.
     */
    public final List items;
    public final AppDatabase database;
    /**
     * Entities carrying new values for rows that already exist; each is matched to a stored row by
     * its key fields, not by object identity.
     */
    public final List entities;
    /**
     * Ids handed to hashDao.deleteByIds once the batch is written; an empty list skips the call.
     */
    public final List hashes;
    public final ContentHashDao hashDao;

    public BatchSaveTask(List items, AppDatabase db, List updateEntities, List hashes, ContentHashDao hashDao, int mode) {
        this.mode = mode;
        this.items = items;
        this.database = db;
        this.entities = updateEntities;
        this.hashes = hashes;
        this.hashDao = hashDao;
    }

    @Override
    public final void run() {
        ContentHashDao hashDao = this.hashDao;
        List hashes = this.hashes;
        List updateEntities = this.entities;
        AppDatabase db = this.database;
        List newFilms = this.items;
        switch (mode) {
            case 1: {
                // An empty batch skips the insert and the log line, so a run with nothing new
                // still applies the updates.
                if (!newFilms.isEmpty()) {
                    db.filmDao().insertAll(newFilms);
                    Log.v("UpdateService", "[Films] Lot sauvegardé: " + newFilms.size() + " nouveaux films");
                }

                Iterator it = updateEntities.iterator();
                while (it.hasNext()) {
                    FilmEntity updatedFilm = (FilmEntity) it.next();
                    // Films are matched on id, startTime and endTime together; a film with no
                    // stored row for that triple is skipped and not inserted.
                    FilmEntity existing = db.filmDao().findFilm(updatedFilm.id, updatedFilm.startTime, updatedFilm.endTime);
                    if (existing != null) {
                        existing.name = updatedFilm.name;
                        existing.rating = updatedFilm.rating;
                        existing.description = updatedFilm.description;
                        existing.cast = updatedFilm.cast;
                        existing.country = updatedFilm.country;
                        existing.fileSize = updatedFilm.fileSize;
                        existing.duration = updatedFilm.duration;
                        existing.genre = updatedFilm.genre;
                        // The director is only replaced when the new value is non-empty and
                        // differs, so a null or empty director from the source keeps the stored
                        // one; every field above is copied as is, nulls included.
                        if (!TextUtils.isEmpty(updatedFilm.director)
                                && !TextUtils.equals(updatedFilm.director, existing.director)) {
                            existing.setDirector(updatedFilm.director);
                        }
                        db.filmDao().update(existing);
                    }
                }

                // Runs only after all inserts and updates of this batch have returned.
                if (!hashes.isEmpty()) {
                    hashDao.deleteByIds(hashes);
                }
                return;
            }
            case 0: {
                if (!newFilms.isEmpty()) {
                    db.serieDao().insertAll(newFilms);
                    Log.v("UpdateService", "[Séries] Lot sauvegardé: " + newFilms.size() + " nouvelles séries");
                }

                Iterator it = updateEntities.iterator();
                while (it.hasNext()) {
                    SerieEntity updatedSerie = (SerieEntity) it.next();
                    // Series are matched on localId, createdAt and updatedAt; with no match, the
                    // entry is dropped from this batch.
                    SerieEntity existing = db.serieDao().findSerieById(updatedSerie.localId, updatedSerie.createdAt, updatedSerie.updatedAt);
                    if (existing != null) {
                        existing.name = updatedSerie.name;
                        existing.providerId = updatedSerie.providerId;
                        existing.group = updatedSerie.group;
                        // Unlike mode 2, this mode copies url and leaves backdrop untouched.
                        existing.url = updatedSerie.url;
                        existing.plot = updatedSerie.plot;
                        existing.lastWatched = updatedSerie.lastWatched;
                        existing.rating = updatedSerie.rating;
                        // As with the director in mode 1, imdbId only changes for a non-empty
                        // value that differs from the stored one.
                        if (!TextUtils.isEmpty(updatedSerie.imdbId)
                                && !TextUtils.equals(updatedSerie.imdbId, existing.imdbId)) {
                            existing.setImdbId(updatedSerie.imdbId);
                        }
                        db.serieDao().updateSerie(existing);
                    }
                }

                if (!hashes.isEmpty()) {
                    hashDao.deleteByIds(hashes);
                }
                return;
            }
            case 2: {
                if (!newFilms.isEmpty()) {
                    db.serieDao().insertAll(newFilms);
                    Log.v("UpdateServiceLogic", "[Séries] Lot sauvegardé: " + newFilms.size() + " nouvelles séries");
                }

                Iterator<SerieEntity> it = updateEntities.iterator();
                while (it.hasNext()) {
                    SerieEntity updatedSerie = it.next();
                    SerieEntity existing = db.serieDao().findSerieById(updatedSerie.localId, updatedSerie.createdAt, updatedSerie.updatedAt);
                    if (existing != null) {
                        existing.name = updatedSerie.name;
                        // This variant copies backdrop instead of url.
                        existing.backdrop = updatedSerie.backdrop;
                        existing.providerId = updatedSerie.providerId;
                        existing.group = updatedSerie.group;
                        existing.plot = updatedSerie.plot;
                        existing.lastWatched = updatedSerie.lastWatched;
                        existing.rating = updatedSerie.rating;
                        // Any non-empty imdbId is written through setImdbId even when it equals
                        // the stored value, unlike mode 0, which skips equal values.
                        if (updatedSerie.imdbId != null && !updatedSerie.imdbId.isEmpty()) {
                            existing.setImdbId(updatedSerie.imdbId);
                        }
                        db.serieDao().updateSerie(existing);
                    }
                }

                if (!hashes.isEmpty()) {
                    hashDao.deleteByIds(hashes);
                    // Only mode 2 and the film default log how many hash ids were deleted.
                    Log.v("UpdateServiceLogic", "[Séries] " + hashes.size() + " hashes mis à jour");
                }
                return;
            }
            default: {
                if (!newFilms.isEmpty()) {
                    db.filmDao().insertAll(newFilms);
                    Log.v("UpdateServiceLogic", "[Films] Lot sauvegardé: " + newFilms.size() + " nouveaux films");
                }

                Iterator<FilmEntity> it = updateEntities.iterator();
                while (it.hasNext()) {
                    FilmEntity updatedFilm = it.next();
                    FilmEntity existing = db.filmDao().findFilm(updatedFilm.id, updatedFilm.startTime, updatedFilm.endTime);
                    if (existing != null) {
                        existing.name = updatedFilm.name;
                        existing.rating = updatedFilm.rating;
                        existing.description = updatedFilm.description;
                        existing.cast = updatedFilm.cast;
                        existing.country = updatedFilm.country;
                        existing.fileSize = updatedFilm.fileSize;
                        existing.duration = updatedFilm.duration;
                        existing.genre = updatedFilm.genre;
                        // Same non-empty test as mode 2: the director setter runs even when the
                        // value is unchanged, and null or empty keeps the stored director.
                        if (updatedFilm.director != null && !updatedFilm.director.isEmpty()) {
                            existing.setDirector(updatedFilm.director);
                        }
                        db.filmDao().update(existing);
                    }
                }

                if (!hashes.isEmpty()) {
                    hashDao.deleteByIds(hashes);
                    Log.v("UpdateServiceLogic", "[Films] " + hashes.size() + " hashes mis à jour");
                }
                return;
            }
        }
    }
}
