/*
 * Applies one favorite change for the given id. Kinds 0, 1 and 2 add a serie, film or channel
 * favorite; kinds 3 and 4 remove a film or channel favorite; any other kind removes a serie
 * favorite. Every branch reads the active user and playlist from SessionManager and does nothing
 * when either is -1. Otherwise it writes through the matching DAO and updates the manager's
 * in-memory id set only when the manager's cached user and playlist match the active ones. It then
 * passes a FavoriteChange to debounceUpdate and asks SyncManager for a sync. Each branch catches
 * and logs its own exceptions, so a throw skips every later step of that branch.
 */
package app.epg;

import android.content.Context;
import android.util.Log;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.entity.ChaineFavoriteEntity;
import com.albevo.wave_iptv.entity.MovieFavoriteEntity;
import com.albevo.wave_iptv.entity.SerieFavoriteEntity;

import app.remotesync.SyncManager;
import app.session.SessionManager;

// Adds or removes a serie, film or channel favorite for the active user and playlist, keeps the in-memory
// cache of FavoritesManager in step and asks for a sync.
public final class FavoriteUpdateTask implements Runnable {

    /**
     * 0 adds a serie, 1 adds a film, 2 adds a channel, 3 removes a film, 4 removes a channel; any
     * other value removes a serie.
     */
    public final int kind;
    public final FavoritesManager manager;
    /**
     * The same id is used for the database row, the cache set and the FavoriteChange.
     */
    public final int id;

    public FavoriteUpdateTask(final FavoritesManager manager, final int id, final int kind) {
        this.kind = kind;
        this.manager = manager;
        this.id = id;
    }

    @Override
    public final void run() {
        final int id = this.id;
        final FavoritesManager manager = this.manager;
        // Application context held by the manager; the database, session and sync singletons are
        // all fetched from it.
        final Context ctx = manager.appContext;
        switch (this.kind) {
            case 0:
                try {
                final AppDatabase db = AppDatabase.getInstance(ctx);
                final SessionManager sessionManager = SessionManager.getInstance(ctx);
                final long activeUserId = sessionManager.getActiveUserId();
                final long activePlaylistId = sessionManager.getActivePlaylistId();
                // -1 stands for no active user or playlist; in that case the branch returns
                // without writing, logging or syncing.
                if (activeUserId != -1L && activePlaylistId != -1L) {
                    // Créer le favori pour la playlist active uniquement
                    final SerieFavoriteEntity favorite = new SerieFavoriteEntity(activeUserId, activePlaylistId, id);
                    // Fields are set before the insert, so the stored row is live (isDeleted
                    // false), marked dirty and stamped with the current time.
                    favorite.updatedAt = System.currentTimeMillis();
                    favorite.isDeleted = false;
                    favorite.dirty = true;
                    db.serieFavoriteDao().insertFavorite(favorite);

                    // Ajouter au cache en mémoire uniquement si c'est la playlist active
                    if (manager.cachedUserId == activeUserId && manager.cachedPlaylistId == activePlaylistId) {
                        manager.serieIds.add(id);
                        Log.d("FavoritesManager", "Série " + id + " ajoutée au cache pour playlist active " + activePlaylistId);
                    } else {
                        Log.d("FavoritesManager", "Série " + id + " ajoutée aux favoris mais pas au cache (playlist différente)");
                    }

                    // The type key, the true flag (an addition) and the serie favorites object go
                    // together, so the debounced update targets series.
                    manager.debounceUpdate("serie", new FavoriteChange(id, true), manager.serieFavorites);
                    // The sync request comes after the database and cache steps, and it is skipped
                    // entirely when the user or playlist is -1.
                    SyncManager.getInstance(ctx).requestSync();
                }
                } catch (final Exception e) {
                    Log.e("FavoritesManager", "Erreur lors de l'ajout de la série favorite", e);
                }
                break;
            case 1:
                try {
                final AppDatabase db2 = AppDatabase.getInstance(ctx);
                final SessionManager sessionManager2 = SessionManager.getInstance(ctx);
                final long activeUserId2 = sessionManager2.getActiveUserId();
                final long activePlaylistId2 = sessionManager2.getActivePlaylistId();
                if (activeUserId2 != -1L && activePlaylistId2 != -1L) {
                    // Créer le favori pour la playlist active uniquement
                    final MovieFavoriteEntity favorite2 = new MovieFavoriteEntity(activeUserId2, activePlaylistId2, id);
                    // Same stamping as the serie branch, applied to the film entity before its
                    // insert.
                    favorite2.updatedAt = System.currentTimeMillis();
                    favorite2.isDeleted = false;
                    favorite2.dirty = true;
                    db2.movieFavoriteDao().insertFavorite(favorite2);

                    // Ajouter au cache en mémoire uniquement si c'est la playlist active
                    if (manager.cachedUserId == activeUserId2 && manager.cachedPlaylistId == activePlaylistId2) {
                        manager.filmIds.add(id);
                        Log.d("FavoritesManager", "Film " + id + " ajouté au cache pour playlist active " + activePlaylistId2);
                    } else {
                        Log.d("FavoritesManager", "Film " + id + " ajouté aux favoris mais pas au cache (playlist différente)");
                    }

                    // Film key and film favorites go with the true flag, which marks an addition.
                    manager.debounceUpdate("film", new FavoriteChange(id, true), manager.filmFavorites);
                    SyncManager.getInstance(ctx).requestSync();
                }
                } catch (final Exception e) {
                    Log.e("FavoritesManager", "Erreur lors de l'ajout du film favori", e);
                }
                break;
            case 2:
                try {
                final AppDatabase db = AppDatabase.getInstance(ctx);
                final SessionManager sessionManager = SessionManager.getInstance(ctx);
                final long activeUserId = sessionManager.getActiveUserId();
                final long activePlaylistId = sessionManager.getActivePlaylistId();
                if (activeUserId != -1L && activePlaylistId != -1L) {
                    // Créer le favori pour la playlist active uniquement
                    final ChaineFavoriteEntity favorite = new ChaineFavoriteEntity(activeUserId, activePlaylistId, id);
                    favorite.updatedAt = System.currentTimeMillis();
                    favorite.isDeleted = false;
                    favorite.dirty = true;
                    // Channel rows go through chaineFavoriteDao with the same fields set as the
                    // other additions.
                    db.chaineFavoriteDao().insertFavorite(favorite);

                    // Ajouter au cache en mémoire uniquement si c'est la playlist active
                    if (manager.cachedUserId == activeUserId && manager.cachedPlaylistId == activePlaylistId) {
                        manager.channelIds.add(id);
                        Log.d("FavoritesManager", "Chaîne " + id + " ajoutée au cache pour playlist active " + activePlaylistId);
                    } else {
                        Log.d("FavoritesManager", "Chaîne " + id + " ajoutée aux favoris mais pas au cache (playlist différente)");
                    }

                    manager.debounceUpdate("channel", new FavoriteChange(id, true), manager.channelFavorites);
                    SyncManager.getInstance(ctx).requestSync();
                }
                } catch (final Exception e) {
                    Log.e("FavoritesManager", "Erreur lors de l'ajout de la chaîne favorite", e);
                }
                break;
            case 3:
                try {
                final AppDatabase db2 = AppDatabase.getInstance(ctx);
                final SessionManager sessionManager2 = SessionManager.getInstance(ctx);
                final long activeUserId2 = sessionManager2.getActiveUserId();
                final long activePlaylistId2 = sessionManager2.getActivePlaylistId();
                // Removals build no entity; they pass the id, playlist and user to removeFavorite
                // and leave the row handling to the DAO.
                if (activeUserId2 != -1L && activePlaylistId2 != -1L) {
                    // Supprimer le favori pour la playlist active uniquement
                    db2.movieFavoriteDao().removeFavorite(id, activePlaylistId2, activeUserId2);

                    // Supprimer du cache en mémoire uniquement si c'est la playlist active
                    if (manager.cachedUserId == activeUserId2 && manager.cachedPlaylistId == activePlaylistId2) {
                        manager.filmIds.remove(id);
                        Log.d("FavoritesManager", "Film " + id + " supprimé du cache pour playlist active " + activePlaylistId2);
                    } else {
                        Log.d("FavoritesManager", "Film " + id + " supprimé des favoris mais pas du cache (playlist différente)");
                    }

                    // false in FavoriteChange marks a removal, so the debounced film update
                    // records the id as no longer a favorite.
                    manager.debounceUpdate("film", new FavoriteChange(id, false), manager.filmFavorites);
                    SyncManager.getInstance(ctx).requestSync();
                }
                } catch (final Exception e) {
                    Log.e("FavoritesManager", "Erreur lors du retrait du film favori", e);
                }
                break;
            case 4:
                try {
                final AppDatabase db = AppDatabase.getInstance(ctx);
                final SessionManager sessionManager = SessionManager.getInstance(ctx);
                final long activeUserId = sessionManager.getActiveUserId();
                final long activePlaylistId = sessionManager.getActivePlaylistId();
                if (activeUserId != -1L && activePlaylistId != -1L) {
                    // Supprimer le favori pour la playlist active uniquement
                    db.chaineFavoriteDao().removeFavorite(id, activeUserId, activePlaylistId);

                    // Supprimer du cache en mémoire uniquement si c'est la playlist active
                    if (manager.cachedUserId == activeUserId && manager.cachedPlaylistId == activePlaylistId) {
                        manager.channelIds.remove(id);
                        Log.d("FavoritesManager", "Chaîne " + id + " supprimée du cache pour playlist active " + activePlaylistId);
                    } else {
                        Log.d("FavoritesManager", "Chaîne " + id + " supprimée des favoris mais pas du cache (playlist différente)");
                    }

                    // Channel removal follows the same cache rule and then the same debounce and
                    // sync steps as the film removal.
                    manager.debounceUpdate("channel", new FavoriteChange(id, false), manager.channelFavorites);
                    SyncManager.getInstance(ctx).requestSync();
                }
                } catch (final Exception e) {
                    Log.e("FavoritesManager", "Erreur lors du retrait de la chaîne favorite", e);
                }
                break;
            // Every kind not matched above ends here, so for example kind 7 removes a serie
            // favorite.
            default:
                try {
                final AppDatabase db = AppDatabase.getInstance(ctx);
                final SessionManager sessionManager = SessionManager.getInstance(ctx);
                final long activeUserId = sessionManager.getActiveUserId();
                final long activePlaylistId = sessionManager.getActivePlaylistId();
                if (activeUserId != -1L && activePlaylistId != -1L) {
                    // Supprimer le favori pour la playlist active uniquement
                    db.serieFavoriteDao().removeFavorite(id, activePlaylistId, activeUserId);

                    // Supprimer du cache en mémoire uniquement si c'est la playlist active
                    if (manager.cachedUserId == activeUserId && manager.cachedPlaylistId == activePlaylistId) {
                        manager.serieIds.remove(id);
                        Log.d("FavoritesManager", "Série " + id + " supprimée du cache pour playlist active " + activePlaylistId);
                    } else {
                        Log.d("FavoritesManager", "Série " + id + " supprimée des favoris mais pas du cache (playlist différente)");
                    }

                    // Same serie key and favorites object as kind 0, but with false for a removal.
                    manager.debounceUpdate("serie", new FavoriteChange(id, false), manager.serieFavorites);
                    SyncManager.getInstance(ctx).requestSync();
                }
                } catch (final Exception e) {
                    Log.e("FavoritesManager", "Erreur lors du retrait de la série favorite", e);
                }
                break;
        }
    }
}
