/*
 * Runs one of three background jobs for the films and series list screen, chosen by mode. Mode 0
 * removes the active user's favourites, mode 1 loads, sorts and displays them, and any other value
 * clears watch history. The clearing jobs act on every playlist the screen displays and request a
 * SyncManager sync for each playlist they changed. Each job reads the user from SessionManager,
 * works on AppDatabase off the UI thread and reports back through FilmsActivityTask codes or
 * refreshOnUiThread. Every exit path shuts down the executor it was given.
 */
package app.epg;

import android.database.sqlite.SQLiteDatabaseLockedException;
import android.util.Log;
import android.view.animation.DecelerateInterpolator;

import app.remotesync.SyncManager;
import app.session.SessionManager;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.entity.PlaylistEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;

public final class ScopeActionTask implements Runnable {
    /**
     * 0 clears favourites, 1 shows favourites, and any other value clears watch history.
     */
    public final int mode;
    public final FilmsActivity activity;
    /**
     * Executor this task was submitted to; each path ends with shutdown, so it accepts no further
     * tasks afterwards.
     */
    public final ExecutorService executor;
        
        public ScopeActionTask(FilmsActivity activity, ExecutorService executor, int i) { this.mode = i; this.activity = activity; this.executor = executor; }
        
        @Override
        public final void run() {
            switch (mode) {
                case 0: {
                    // supprimer tous les favoris (Films + Séries) du scope actuel (current playlist)
                    FilmsActivity activity = this.activity;
                    DecelerateInterpolator i = FilmsActivity.decelerateInterpolator;
                    activity.getClass();
                    // -1 means no active user: FilmsActivityTask code 1 is posted and nothing is
                    // deleted.
                    long uid = SessionManager.getInstance(activity).getActiveUserId();
                    if (uid == -1L) {
                        activity.runOnUiThread(new FilmsActivityTask(activity, 1));
                        executor.shutdown();
                        break;
                    }
                    // When checkAndReopen fails, the screen is only refreshed and no deletion is
                    // attempted.
                    if (!AppDatabase.checkAndReopen(activity.getApplicationContext())) {
                        activity.refreshOnUiThread();
                        executor.shutdown();
                        break;
                    }
                    try {
                        AppDatabase db = AppDatabase.getInstance(activity.getApplicationContext());
                        if (db == null) {
                            activity.refreshOnUiThread();
                            executor.shutdown();
                            break;
                        }
                        
                        // Clears across every playlist the screen displays, not only the active
                        // one.
                        List<PlaylistEntity> activePlaylists = activity.getPlaylistsToDisplay(db, uid);
                        boolean includeFilms = FilmsActivity.includesFilms(activity.categoryName);
                        boolean includeSeries = FilmsActivity.includesSeries(activity.categoryName);
                        FavoritesManager favorites = FavoritesManager.getInstance(activity);
                        // The cache is cleared before the loop, and every removed item is also
                        // unset through FavoritesManager, so it agrees with the deleted rows.
                        favorites.clearCache();
                        // Null entries and playlists with id -1 are skipped.
                        for (PlaylistEntity ph : activePlaylists) {
                            if (ph == null) continue;
                            long pid = ph.getPlaylistId();
                            if (pid == -1L) continue;
                            boolean hasChange = false;
                            if (includeFilms) {
                                // Rows are read before the delete so their ids can still be passed
                                // to setFilmFavorite. An empty list skips the delete, the manager
                                // updates and the change flag for films.
                                ArrayList<FilmEntity> fs = db.filmDao().findFavorites(uid, pid);
                                if (!fs.isEmpty()) {
                                    // Deletion goes through runWithDbRetry with RowDeleteTask code
                                    // 0 for films; code 1 below does the same for series.
                                    FilmsActivity.runWithDbRetry(new RowDeleteTask(db, uid, pid, 0));
                                    for (FilmEntity m : fs)
                                        favorites.setFilmFavorite(uid, m.id, pid, false);
                                    hasChange = true;
                                }
                            }
                            if (includeSeries) {
                                ArrayList<SerieEntity> ss = db.serieFavoriteDao().listRecent(uid, pid);
                                if (!ss.isEmpty()) {
                                    FilmsActivity.runWithDbRetry(new RowDeleteTask(db, uid, pid, 1));
                                    for (SerieEntity s : ss)
                                        favorites.setSerieFavorite(uid, s.localId, pid, false);
                                    hasChange = true;
                                }
                            }
                            // At most one sync request per playlist. For example, three playlists
                            // with favourites in only one produce one request.
                            if (hasChange) SyncManager.getInstance(activity.getApplicationContext()).requestSync(uid, pid);
                        }
                        activity.runOnUiThread(new FilmsActivityTask(activity, 2));
                    } catch (SQLiteDatabaseLockedException exc) {
                        Log.w("FilmsActivity", "clearAllFavoritesForCurrentScope: database locked", exc);
                        activity.refreshOnUiThread();
                    } catch (Exception exc) {
                        activity.runOnUiThread(new FilmsActivityTask(activity, 3));
                    } finally {
                        executor.shutdown();
                    }
                    break;
                }
                // Needs both an active user and an active playlist; if either is -1,
                // FilmsActivityTask code 10 is posted. The playlist id is used only for this
                // check, since favourites are collected for every displayed playlist.
                case 1: {
                    FilmsActivity activity = this.activity;
                    DecelerateInterpolator i = FilmsActivity.decelerateInterpolator;
                    activity.getClass();
                    long uid = SessionManager.getInstance(activity).getActiveUserId();
                    long pid = SessionManager.getInstance(activity).getActivePlaylistId();
                    if (uid == -1L || pid == -1L) {
                        activity.runOnUiThread(new FilmsActivityTask(activity, 10));
                        executor.shutdown();
                        break;
                    }
                    try {
                        AppDatabase db = AppDatabase.getInstance(activity.getApplicationContext());
                        // Favoris depuis la DB, pour le scope actif
                        ArrayList fls = new ArrayList<>();
                        HashMap rem = new HashMap<>();
                        // collectFavorites fills fls with the favourite items and rem with
                        // per-item values, which sortItems receives together to order fls.
                        FilmsActivity.collectFavorites(db, uid, activity.getPlaylistsToDisplay(db, uid), activity.categoryName, fls, rem);
                        activity.sortItems(fls, rem);
                        HashMap remFinal = new HashMap<>(rem);
                        boolean isAllGroupTitle = activity.focusIndex != -1;
                        // The sorted favourites are shown in the list (remFinal holds their sort times).
                        activity.runOnUiThread(() -> {
                            // The background work can finish after the screen is closed, so a
                            // destroyed activity is left untouched.
                            if (activity.isDestroyed()) return;
                            activity.favoritesMode = true;
                            activity.applyItems(fls, true);
                            activity.updateClearButton();
                        });
                    } catch (Exception exc) {
                        activity.runOnUiThread(new FilmsActivityTask(activity, 11));
                    } finally {
                        executor.shutdown();
                    }
                    break;
                }
                // Watch history clear: follows the favourites flow, but with its own status codes
                // 5, 6 and 7.
                default: {
                    FilmsActivity activity = this.activity;
                    DecelerateInterpolator i = FilmsActivity.decelerateInterpolator;
                    activity.getClass();
                    long uid = SessionManager.getInstance(activity).getActiveUserId();
                    if (uid == -1L) {
                        activity.runOnUiThread(new FilmsActivityTask(activity, 5));
                        executor.shutdown();
                        break;
                    }
                    if (!AppDatabase.checkAndReopen(activity.getApplicationContext())) {
                        activity.refreshOnUiThread();
                        executor.shutdown();
                        break;
                    }
                    try {
                        AppDatabase db = AppDatabase.getInstance(activity.getApplicationContext());
                        if (db == null) {
                            activity.refreshOnUiThread();
                            executor.shutdown();
                            break;
                        }
                        
                        List<PlaylistEntity> activePlaylists = activity.getPlaylistsToDisplay(db, uid);
                        // The kinds to clear come from lastPersistedFilter, not categoryName as in
                        // the favourites clear.
                        boolean includeFilms = FilmsActivity.includesFilms(activity.lastPersistedFilter);
                        boolean includeSeries = FilmsActivity.includesSeries(activity.lastPersistedFilter);
                        for (PlaylistEntity ph : activePlaylists) {
                            if (ph == null) continue;
                            long pid = ph.getPlaylistId();
                            if (pid == -1L) continue;
                            boolean hasChange = false;
                            // With both kinds selected, one RowDeleteTask code 2 covers the
                            // playlist and always counts as a change. With one kind,
                            // applyToAllFilms or applyToAllSeries reports whether anything was
                            // cleared.
                            if (includeFilms && includeSeries) {
                                FilmsActivity.runWithDbRetry(new RowDeleteTask(db, uid, pid, 2));
                                hasChange = true;
                            } else {
                                if (includeFilms) hasChange = FilmsActivity.applyToAllFilms(uid, pid, db);
                                if (includeSeries) {
                                    // applyToAllSeries is called before the OR, so it runs even
                                    // when films already changed; inlining it after hasChange
                                    // would skip it.
                                    boolean cleared = FilmsActivity.applyToAllSeries(uid, pid, db);
                                    hasChange = hasChange || cleared;
                                }
                            }
                            if (hasChange) SyncManager.getInstance(activity.getApplicationContext()).requestSync(uid, pid);
                        }
                        // Notified once per run after the loop, even if no playlist changed. With
                        // neither kind selected, nothing is posted.
                        if (includeFilms && includeSeries) {
                            // Both cleared: notify both
                            AppPrefs.getInstance().notifyHistoryCleared();
                        } else if (includeFilms) {
                            // postValue is used because this runs off the main thread.
                            AppPrefs.getInstance().filmHistoryCleared.postValue(Boolean.TRUE);
                        } else if (includeSeries) {
                            AppPrefs.getInstance().serieHistoryCleared.postValue(Boolean.TRUE);
                        }
                        // Success posts code 6; a locked database only refreshes, and any other
                        // failure posts code 7.
                        activity.runOnUiThread(new FilmsActivityTask(activity, 6));
                    } catch (SQLiteDatabaseLockedException exc) {
                        Log.w("FilmsActivity", "clearWatchHistoryForCurrentScope: database locked", exc);
                        activity.refreshOnUiThread();
                    } catch (Exception exc) {
                        activity.runOnUiThread(new FilmsActivityTask(activity, 7));
                    } finally {
                        executor.shutdown();
                    }
                    break;
                }
            }
        }
}
