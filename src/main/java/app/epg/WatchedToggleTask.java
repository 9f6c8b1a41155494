/*
 * Writes a film's or series' watched or favourite flag on a background thread and then updates the
 * films screen. Each kind first makes sure the database is open and can be obtained, and if not it
 * refreshes the UI and stops. Kind 0 re-reads the row for this user and playlist, copies the flag
 * onto it and saves it. Kind 1 writes through a WatchStateTask and also records the change in
 * FavoritesManager. Both kinds then schedule a sync for the user and playlist and post a UI
 * update, and any exception is logged and triggers a UI refresh.
 */
package app.epg;

import android.database.sqlite.SQLiteDatabaseLockedException;
import android.util.Log;

import app.async.callbacks.ActionRunnable;
import app.remotesync.SyncManager;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.SerieEntity;

/**
 * Interchangeable background task. The {@code kind} field selects which
 * toggle runs: 0 for watched, 1 for favorite.
 */
public final class WatchedToggleTask implements Runnable {

    public final FilmsActivity activity;

    public final Object item;

    public final long userId;

    public final long playlistId;

    public final boolean watched;

    /**
     * Set only by which constructor is used: 0 for the (userId, playlistId, watched) order, 1 for
     * the (watched, userId, playlistId) order.
     */
    public final int kind;

    /**
     * This argument order selects kind 0; a call that passes the two ids before the flag resolves
     * to this constructor.
     */
    public WatchedToggleTask(FilmsActivity activity, Object item, long userId, long playlistId, boolean watched) {
        kind = 0;
        this.activity = activity;
        this.item = item;
        this.userId = userId;
        this.playlistId = playlistId;
        this.watched = watched;
    }

    /**
     * This argument order selects kind 1; passing the flag first resolves to this constructor.
     */
    public WatchedToggleTask(FilmsActivity activity, Object item, boolean watched, long userId, long playlistId) {
        kind = 1;
        this.activity = activity;
        this.item = item;
        this.watched = watched;
        this.userId = userId;
        this.playlistId = playlistId;
    }

    @Override
    public final void run() {
        // An item that is neither a FilmEntity nor a SerieEntity passes through both branches
        // without any write, sync or UI refresh.
        Object item = this.item;
        switch (kind) {
            case 0: {
                    FilmsActivity activity = this.activity;
                    // If the database cannot be reopened or obtained, the task ends early and a UI
                    // refresh is its only effect.
                    if (!AppDatabase.checkAndReopen(activity.getApplicationContext())) {
                        activity.refreshOnUiThread();
                        return;
                    }
                    AppDatabase db = AppDatabase.getInstance(activity.getApplicationContext());
                    if (db == null) {
                        activity.refreshOnUiThread();
                        return;
                    }
                    try {
                        if (item instanceof FilmEntity) {
                            FilmEntity film = (FilmEntity) item;
                            long uid = userId;
                            long pid = playlistId;
                            // The row is re-read by id, user and playlist, so the save writes the
                            // stored row with only the flag changed rather than the item object
                            // passed in.
                            FilmEntity entity = db.filmDao().findFilm(film.id, uid, pid);
                            // A missing row is logged with its ids and leads only to a UI refresh.
                            if (entity == null) {
                                Log.w("FilmsActivity", "onToggleWatched: film introuvable filmId=" + film.id + " userId=" + uid + " playlistId=" + pid);
                                activity.refreshOnUiThread();
                                return;
                            }
                            entity.favorite = watched;
                            FilmsActivity.runWithDbRetry(new FilmSaveTask(db, entity, 0));
                            // Sync is scheduled only after the save call returns, so it is skipped
                            // when the save throws.
                            SyncManager.getInstance(activity.getApplicationContext()).scheduleSync(uid, pid);
                            activity.runOnUiThread(new WatchStateTask(activity, uid, pid, film, watched));
                        } else if (item instanceof SerieEntity) {
                            SerieEntity serie = (SerieEntity) item;
                            long uid = userId;
                            long pid = playlistId;
                            // Series use localId as their key here, matching the setSerieFavorite
                            // call in kind 1.
                            SerieEntity entity = db.serieDao().findSerieById(serie.localId, uid, pid);
                            if (entity == null) {
                                Log.w("FilmsActivity", "onToggleWatched: s\u00c3\u00a9rie introuvable serieId=" + serie.localId + " userId=" + uid + " playlistId=" + pid);
                                activity.refreshOnUiThread();
                                return;
                            }
                            entity.isFavorite = watched;
                            FilmsActivity.runWithDbRetry(new SerieWriteTask(db, entity, 0));
                            SyncManager.getInstance(activity.getApplicationContext()).scheduleSync(uid, pid);
                            activity.runOnUiThread(new WatchStateTask(activity, uid, pid, serie, watched));
                        }
                    } catch (SQLiteDatabaseLockedException e) {
                        Log.w("FilmsActivity", "Watched toggle ignored - database locked", e);
                        activity.refreshOnUiThread();
                    } catch (Exception e2) {
                        Log.e("FilmsActivity", "Watched toggle failed", e2);
                        activity.refreshOnUiThread();
                    }
                    return;
                }
            default: {
                    FilmsActivity activity = this.activity;
                    if (!AppDatabase.checkAndReopen(activity.getApplicationContext())) {
                        activity.refreshOnUiThread();
                        return;
                    }
                    AppDatabase db = AppDatabase.getInstance(activity.getApplicationContext());
                    if (db == null) {
                        activity.refreshOnUiThread();
                        return;
                    }
                    try {
                        if (item instanceof FilmEntity) {
                            FilmEntity film = (FilmEntity) item;
                            boolean fav = watched;
                            long uid = userId;
                            long pid = playlistId;
                            // The 0 and 1 given to WatchStateTask pick the film or series write;
                            // the UI action codes 7 and 8 below follow the same split.
                            FilmsActivity.runWithDbRetry(new WatchStateTask(fav, uid, pid, film, db, 0));
                            // FavoritesManager is updated only after the database write returns
                            // without throwing.
                            FavoritesManager.getInstance().setFilmFavorite(uid, film.id, pid, fav);
                            SyncManager.getInstance(activity.getApplicationContext()).scheduleSync(uid, pid);
                            activity.runOnUiThread(new ActionRunnable(activity, fav, film, 7));
                        } else if (item instanceof SerieEntity) {
                            SerieEntity serie = (SerieEntity) item;
                            boolean fav = watched;
                            long uid = userId;
                            long pid = playlistId;
                            FilmsActivity.runWithDbRetry(new WatchStateTask(fav, uid, pid, serie, db, 1));
                            FavoritesManager.getInstance().setSerieFavorite(uid, serie.localId, pid, fav);
                            SyncManager.getInstance(activity.getApplicationContext()).scheduleSync(uid, pid);
                            activity.runOnUiThread(new ActionRunnable(activity, fav, serie, 8));
                        }
                    } catch (SQLiteDatabaseLockedException e) {
                        Log.w("FilmsActivity", "Favorite toggle ignored - database locked", e);
                        activity.refreshOnUiThread();
                    } catch (Exception e2) {
                        Log.e("FilmsActivity", "Favorite toggle failed", e2);
                        activity.refreshOnUiThread();
                    }
                    return;
                }
        }
    }
}
