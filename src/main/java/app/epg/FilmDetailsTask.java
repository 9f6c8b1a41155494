/*
 * Runs the film details screen's background work, chosen by mode. Modes 0 and 1 read the saved
 * progress for this film, user and playlist and return it to the UI thread through
 * FilmProgressRunnable with different modes. Mode 0 reports a read failure through
 * FilmDetailsRunnable, while mode 1 ignores it. Other modes toggle the favourite in the database,
 * update the activity flag and FavoritesManager, request a GENERAL sync, and post a UI refresh.
 */
package app.epg;

import com.albevo.wave_iptv.FilmDetailsActivity;
import app.remotesync.SyncManager;
import app.remotesync.SyncType;
import com.albevo.wave_iptv.entity.FilmProgressEntity;
import com.albevo.wave_iptv.entity.MovieFavoriteEntity;

/**
 * Tâches de fond de {@code FilmDetailsActivity} selon {@code mode} :
 * <ul>
 *   <li>0 et 1 — lecture de la progression du film, puis retour sur le thread UI ;</li>
 *   <li>autres — bascule du favori du film et synchronisation.</li>
 * </ul>
 */
public final class FilmDetailsTask implements Runnable {

    public final int mode;
    public final FilmDetailsActivity activity;
    public final int filmId;

    public FilmDetailsTask(FilmDetailsActivity activity, int filmId, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.filmId = filmId;
    }

    @Override
    public void run() {
        FilmDetailsActivity a = activity;
        int movieId = filmId;

        switch (mode) {
            case 0:
                try {
                    FilmProgressEntity savedProgress = a.database.filmProgressDao()
                            .findProgress(movieId, a.userId, a.playlistId);
                    // savedProgress is passed on as returned, including when no row was found.
                    a.runOnUiThread(new FilmProgressRunnable(a, savedProgress, 1));
                } catch (Exception e) {
                    a.runOnUiThread(new FilmDetailsRunnable(a, 0));
                }
                break;
            case 1:
                try {
                    FilmProgressEntity savedProgress = a.database.filmProgressDao()
                            .findProgress(movieId, a.userId, a.playlistId);
                    a.runOnUiThread(new FilmProgressRunnable(a, savedProgress, 0));
                } catch (Exception e) {
                }
                break;
            default:
                try {
                    // a.favorite changes only after the database write succeeds, so a failed write
                    // leaves the flag untouched and posts ErrorDialogTask mode 3 instead.
                    boolean newState = !a.favorite;

                    if (newState) {
                        MovieFavoriteEntity e = new MovieFavoriteEntity(a.userId, a.playlistId, movieId);
                        e.updatedAt = System.currentTimeMillis();
                        e.isDeleted = false;
                        e.dirty = true;
                        a.database.movieFavoriteDao().insertFavorite(e);
                    } else {
                        // Removal goes by ids alone, so this path sets no timestamp or dirty flag.
                        a.database.movieFavoriteDao().removeFavorite(movieId, a.userId, a.playlistId);
                    }

                    a.favorite = newState;

                    // Receives the already-updated a.favorite, so the manager and the activity
                    // hold the same state.
                    FavoritesManager.getInstance(a)
                            .setFilmFavorite(a.userId, movieId, a.playlistId, a.favorite);

                    SyncManager.getInstance(a).requestSync(a.userId, a.playlistId, SyncType.GENERAL, false);

                    // The UI refresh is posted only after the database write, the manager update
                    // and the sync request have all returned.
                    a.mainHandler.post(new FilmDetailsRunnable(a, 10));

                } catch (Exception e) {
                    a.mainHandler.post(new ErrorDialogTask(a, e, 3));
                }
                break;
        }
    }
}
