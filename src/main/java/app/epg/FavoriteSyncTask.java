/*
 * Writes a series favorite change for one user and playlist on behalf of FavoritesManager: mode 0
 * removes the favorite and any other mode adds it. Each branch first updates the database. It then
 * updates the manager's in-memory id set, but only when that set belongs to the same user and
 * playlist. After that it calls setSerieFavorite, and last it asks SyncManager to sync that user
 * and playlist.
 */
package app.epg;

import android.content.Context;
import android.util.Log;

import app.remotesync.SyncManager;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.entity.SerieFavoriteEntity;

/**
 * Removes (mode 0) or adds a series favorite for FavoritesManager.
 */
public final class FavoriteSyncTask implements Runnable {
    /**
     * 0 removes the favorite; every other value adds it.
     */
    public final int mode;
    public final FavoritesManager manager;
    public final long userId;
    public final long playlistId;
    public final int serieId;

    public FavoriteSyncTask(FavoritesManager manager, long userId, long playlistId, int serieId, int mode) {
        this.mode = mode;
        this.manager = manager;
        this.userId = userId;
        this.playlistId = playlistId;
        this.serieId = serieId;
    }


    @Override
    public final void run() {
        // Both modes do nothing when user or playlist id is -1. Any exception ends the step
        // after it is logged.
        switch (mode) {
            case 0:
                FavoritesManager mgr = this.manager;
                Context appCtx = mgr.appContext;
                int serie = this.serieId;
                if (this.userId != -1L && this.playlistId != -1L) {
                    try {
                        AppDatabase db = AppDatabase.getInstance(appCtx);
                        // If this throws, the cache, setSerieFavorite and sync steps are all
                        // skipped.
                        db.serieFavoriteDao().removeFavorite(serie, this.userId, this.playlistId);
                        // The cache is touched only when it belongs to this user and playlist.
                        if (mgr.cachedUserId == this.userId && mgr.cachedPlaylistId == this.playlistId) {
                            mgr.serieIds.remove(serie);
                            Log.d("FavoritesManager", "Série " + serie + " supprimée du cache pour playlist active " + this.playlistId);
                        }

                        // Runs even when the cached set belongs to another playlist, unlike the
                        // set update above.
                        mgr.setSerieFavorite(this.userId, serie, this.playlistId, false);
                        // Sync is requested only after the local writes have succeeded.
                        SyncManager.getInstance(appCtx).requestSync(this.userId, this.playlistId);
                    } catch (Exception e) {
                        Log.e("FavoritesManager", "Échec suppression favori série " + serie, e);
                        return;
                    }
                }

                return;
            default:
                FavoritesManager m = this.manager;
                Context c = m.appContext;
                int s = this.serieId;
                if (this.userId != -1L && this.playlistId != -1L) {
                    try {
                        AppDatabase db = AppDatabase.getInstance(c);
                        SerieFavoriteEntity fav = new SerieFavoriteEntity(this.userId, this.playlistId, s);
                        // The row is stamped with the current time, its deleted flag is cleared
                        // and dirty is set, all before the insert.
                        fav.updatedAt = System.currentTimeMillis();
                        fav.isDeleted = false;
                        fav.dirty = true;
                        db.serieFavoriteDao().insertFavorite(fav);
                        // Same ownership check as for removal: a cache that belongs to another
                        // user or playlist is left untouched.
                        if (m.cachedUserId == this.userId && m.cachedPlaylistId == this.playlistId) {
                            m.serieIds.add(s);
                            Log.d("FavoritesManager", "Série " + s + " ajoutée au cache pour playlist active " + this.playlistId);
                        }

                        m.setSerieFavorite(this.userId, s, this.playlistId, true);
                        SyncManager.getInstance(c).requestSync(this.userId, this.playlistId);
                    } catch (Exception e) {
                        Log.e("FavoritesManager", "Échec ajout favori série " + s, e);
                    }
                }

        }

    }

}
