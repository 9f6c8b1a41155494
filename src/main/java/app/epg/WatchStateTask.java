/*
 * Applies watch and favorite changes, with kind selecting the work. Kind 0 and kind 1 write a
 * movie or series favorite to AppDatabase. Adding inserts a fresh record stamped with the current
 * time, marked as not deleted and dirty; removing calls the DAO's removeFavorite. Kind 2 and kind
 * 3 update watched state in FilmsActivity for a film or a series and show a toast naming it. Two
 * constructors fix kind at 2 and 3, and the third takes it from the caller.
 */
package app.epg;

import android.os.Parcelable;

import app.util.AppUtils;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.entity.MovieFavoriteEntity;
import com.albevo.wave_iptv.entity.SerieFavoriteEntity;

public final class WatchStateTask implements Runnable {
    public final int kind;
    public final Object owner;
    public final long userId;
    public final long profileId;
    public final Object subject;
    public final boolean enabled;

    public WatchStateTask(FilmsActivity filmsActivity, long userId, long profileId, FilmEntity film, boolean watched) {
        this.kind = 2;
        this.owner = filmsActivity;
        this.userId = userId;
        this.profileId = profileId;
        this.subject = film;
        this.enabled = watched;
    }

    /**
     * owner and subject swap roles for kind 3: the series is stored in owner and the activity in
     * subject, and run() reads them back the same way.
     */
    public WatchStateTask(FilmsActivity filmsActivity, long userId, long profileId, SerieEntity serie, boolean watched) {
        this.kind = 3;
        this.subject = filmsActivity;
        this.userId = userId;
        this.profileId = profileId;
        this.owner = serie;
        this.enabled = watched;
    }

    /**
     * kind should be 0 with a FilmEntity or 1 with a SerieEntity to match the casts in run(). Any
     * other value falls to the default branch, which expects a SerieEntity in owner.
     */
    public WatchStateTask(boolean favorite, long userId, long profileId, Parcelable entity, AppDatabase db, int kind) {
        this.kind = kind;
        this.enabled = favorite;
        this.userId = userId;
        this.profileId = profileId;
        this.subject = entity;
        this.owner = db;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                // Add or remove a movie favorite
                AppDatabase appDatabase = (AppDatabase) this.owner;
                FilmEntity filmEntity = (FilmEntity) this.subject;
                if (this.enabled) {
                    MovieFavoriteEntity favorite = new MovieFavoriteEntity(this.userId, this.profileId, filmEntity.id);
                    favorite.updatedAt = System.currentTimeMillis();
                    favorite.isDeleted = false;
                    // Each inserted favorite is flagged dirty and not deleted, with updatedAt in
                    // epoch milliseconds.
                    favorite.dirty = true;
                    appDatabase.movieFavoriteDao().insertFavorite(favorite);
                } else {
                    appDatabase.movieFavoriteDao().removeFavorite(filmEntity.id, this.userId, this.profileId);
                }
                return;
            }
            case 1: {
                // Add or remove a series favorite
                AppDatabase appDatabase = (AppDatabase) this.owner;
                SerieEntity serie = (SerieEntity) this.subject;
                if (this.enabled) {
                    // Series favorites use serie.localId, while movie favorites use filmEntity.id.
                    SerieFavoriteEntity favorite = new SerieFavoriteEntity(this.userId, this.profileId, serie.localId);
                    favorite.updatedAt = System.currentTimeMillis();
                    favorite.isDeleted = false;
                    favorite.dirty = true;
                    appDatabase.serieFavoriteDao().insertFavorite(favorite);
                } else {
                    appDatabase.serieFavoriteDao().removeFavorite(serie.localId, this.userId, this.profileId);
                }
                return;
            }
            case 2: {
                FilmsActivity filmsActivity = (FilmsActivity) this.owner;
                FilmEntity filmEntity = (FilmEntity) this.subject;
                boolean watched = this.enabled;
                // The watched flag goes to applyFavoriteToMatches with a final true, and then a
                // toast reports the new state.
                filmsActivity.applyFavoriteToMatches(this.userId, this.profileId, filmEntity.id, watched, true);
                String message = watched
                        ? filmsActivity.getString(R.string.toast_item_marked_as_watched, filmEntity.name)
                        : filmsActivity.getString(R.string.toast_item_unmarked_as_watched, filmEntity.name);
                // Both messages are filled with the item's name and differ only in the string
                // resource; 0 is passed as the toast duration.
                AppUtils.makeCustomToast(filmsActivity, message, 0).show();
                return;
            }
            default: {
                FilmsActivity filmsActivity = (FilmsActivity) this.subject;
                SerieEntity serieEntity = (SerieEntity) this.owner;
                boolean watched = this.enabled;
                // Arguments here are in the order userId, localId, profileId, unlike the order
                // used in the favorites calls.
                filmsActivity.updateWatchedState(this.userId, serieEntity.localId, this.profileId, watched);
                String message = watched
                        ? filmsActivity.getString(R.string.toast_item_marked_as_watched, serieEntity.name)
                        : filmsActivity.getString(R.string.toast_item_unmarked_as_watched, serieEntity.name);
                AppUtils.makeCustomToast(filmsActivity, message, 0).show();
                return;
            }
        }
    }
}
