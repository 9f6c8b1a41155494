/*
 * Keeps the active user's and playlist's favourite film and series ids in memory, loads them from
 * the app database, writes additions and removals back, and broadcasts each change to observers.
 * Every database access runs on one background executor thread, so loads, inserts and deletes
 * happen in the order they were queued, while answers and change notifications are delivered on
 * the main thread. Both in-memory sets are tagged by one shared pair of user and playlist ids, and
 * session changes observed through SessionManager wipe them so the next async query reloads.
 * Change notifications pass through a 120 ms debounce per item and action before reaching the
 * LiveData streams.
 */
package com.albevo.wave_iptv;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.albevo.wave_iptv.entity.MovieFavoriteEntity;
import com.albevo.wave_iptv.entity.SerieFavoriteEntity;
import com.albevo.wave_iptv.managers.SessionManager;
import com.albevo.wave_iptv.managers.SubscriptionManager;
import com.albevo.wave_iptv.util.PremiumFeatureChecker;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

/**
 * Process-wide singleton: getInstance(Context) must run once before the no-argument getInstance
 * returns anything but null.
 */
public class FavoritesManager {

    private static final String TAG = "FavoritesManager";
    /**
     * Emits FavoriteUpdate objects for films; it is raw-typed, so observers receive Object and
     * must cast.
     */
    private MutableLiveData filmFavoriteUpdateLiveData = new MutableLiveData();

    /**
     * Immutable pair posted to the update LiveData streams: which item changed and whether it is
     * now a favourite.
     */
    public static class FavoriteUpdate {
        private int itemId;
        private boolean isFavorite;

        public FavoriteUpdate(int itemId, boolean isFavorite) {
            this.itemId = itemId;
            this.isFavorite = isFavorite;
        }

        public int getItemId() {
            return itemId;
        }

        public boolean isFavorite() {
            return isFavorite;
        }
    }

    /**
     * Series counterpart of filmFavoriteUpdateLiveData, also raw-typed and carrying FavoriteUpdate
     * values.
     */
    private MutableLiveData serieFavoriteUpdateLiveData = new MutableLiveData();

    /**
     * Maps debounce keys such as film_42_true to the Runnable currently waiting on
     * debounceHandler; every access is inside synchronized blocks because the executor thread
     * schedules entries and the main thread removes them.
     */
    private Map<String, Runnable> pendingUpdates = new HashMap<>();
    /**
     * Bound to the main looper, so delayed notifications run on the main thread, where
     * LiveData.setValue may be called.
     */
    private final Handler debounceHandler = new Handler(Looper.getMainLooper());
    /**
     * Window within which a repeated identical notification replaces the pending one instead of
     * adding another.
     */
    private static final long DEBOUNCE_DELAY_MS = 120;

    // === CACHE EN MÉMOIRE ===
    private final Set<Integer> filmFavoritesCache = new CopyOnWriteArraySet<>();
    /**
     * Like the film set above it, holds ids only for the pair in cachedUserId/cachedPlaylistId;
     * copy-on-write lets the synchronous readers on other threads see a complete set while the
     * executor clears and refills it.
     */
    private final Set<Integer> serieFavoritesCache = new CopyOnWriteArraySet<>();
    /**
     * False means the next async query must reload from the database; set true by a load and reset
     * by invalidateCache or, for films, by a series load that switches context.
     */
    private boolean isFilmCacheLoaded = false;
    private boolean isSerieCacheLoaded = false;
    /**
     * Shared by both sets: the user and playlist the loaded ids belong to, or -1 when none.
     * Inserts and deletes compare against these to decide whether to touch the in-memory set.
     */
    private long cachedUserId = -1;
    private long cachedPlaylistId = -1;
    
    // Executor pour les opérations asynchrones
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private static FavoritesManager instance;
    /**
     * Application context, so the long-lived singleton does not hold on to an Activity.
     */
    private Context appContext;

    /**
     * The first call creates the instance; later calls ignore their context and return the same
     * object.
     */
    public static synchronized FavoritesManager getInstance(Context context) {
        if (instance == null) {
            instance = new FavoritesManager(context);
        }
        return instance;
    }
    
    /**
     * Returns null, after logging an error, if no context-taking call has happened yet.
     */
    public static synchronized FavoritesManager getInstance() {
        if (instance == null) {
            Log.e(TAG, "FavoritesManager non initialisé. Utiliser getInstance(Context) d'abord.");
        }
        return instance;
    }

    private FavoritesManager(Context context) {
        this.appContext = context.getApplicationContext();
        
        // S'abonner aux changements de session
        SessionManager sessionManager = SessionManager.getInstance(context);
        
        // observeForever is not tied to a lifecycle, so these observers last as long as the
        // singleton; LiveData also delivers its current value on registration, so an already set
        // id clears the cache at once.
        sessionManager.getActiveUserIdLiveData().observeForever(userId -> {
            Log.d(TAG, "[CACHE] Changement d'utilisateur détecté: " + userId + " -> invalidation du cache");
            invalidateCache();
        });
        
        // A playlist switch for the same user also clears both sets, since the cached ids are per
        // user and playlist.
        sessionManager.getActivePlaylistIdLiveData().observeForever(playlistId -> {
            Log.d(TAG, "[CACHE] Changement de playlist détecté: " + playlistId + " -> invalidation du cache");
            invalidateCache();
        });
    }
    
    /**
     * Invalide le cache en mémoire (appelé lors du changement d'utilisateur/playlist)
     */
    public void invalidateCache() {
        // Only resets flags, tags and sets; the reload happens lazily on the next
        // isFilmFavoriteAsync or isSerieFavoriteAsync call.
        isFilmCacheLoaded = false;
        isSerieCacheLoaded = false;
        cachedUserId = -1;
        cachedPlaylistId = -1;
        filmFavoritesCache.clear();
        serieFavoritesCache.clear();
        Log.d(TAG, "[CACHE] Invalidation du cache favoris");
    }
    
    /**
     * Vérifie si l'utilisateur peut accéder aux fonctionnalités de favoris
     * @param context Le contexte de l'application
     * @return true si l'utilisateur a accès, false sinon
     */
    private boolean checkPremiumAccess(Context context) {
        // Consulted only by the three dialog methods at the end of the class; addFilmFavorite asks
        // SubscriptionManager instead.
        boolean hasAccess = PremiumFeatureChecker.isUserPremium(context);
        if (!hasAccess) {
            Log.d(TAG, "Accès aux favoris refusé - utilisateur non premium");
        }
        return hasAccess;
    }

    /**
     * Queues a load-if-needed on the executor, then answers from the film set on the main thread.
     * Example: with films 3 and 7 loaded, filmId 7 yields true and 8 yields false.
     */
    public void isFilmFavoriteAsync(int filmId, Consumer<Boolean> callback) {
        ensureFilmCacheLoaded(() -> checkFilmCache(filmId, callback));
    }

    /**
     * Same flow as isFilmFavoriteAsync, against the series set.
     */
    public void isSerieFavoriteAsync(int serieId, Consumer<Boolean> callback) {
        ensureSerieCacheLoaded(() -> checkSerieCache(serieId, callback));
    }

    /**
     * Méthode utilitaire pour propager au thread principal une action
     * (notamment notifier le retour/callback) après une opération de DB asynchrone.
     */
    private void runOnMainThread(Runnable r) {
        // On the main thread the action runs inline and finishes before this method returns; from
        // the executor it is posted and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }

    // === MÉTHODES PRIVÉES DE CACHE ===
    
    private void ensureFilmCacheLoaded(Runnable callback) {
        // Running on the single-thread executor means a load queued after an insert sees the
        // inserted row, and two loads never run at the same time.
        executor.execute(() -> {
            loadFilmCache(callback);
        });
    }
    
    private void ensureSerieCacheLoaded(Runnable callback) {
        executor.execute(() -> {
            loadSerieCache(callback);
        });
    }
    
    /**
     * Runs on the executor and runs callback exactly once on every path, including when the query
     * throws; after a failure the answer comes from whatever the set holds at that point.
     */
    private void loadFilmCache(Runnable callback) {
        try {
            AppDatabase db = AppDatabase.getDatabase(appContext);
            SessionManager sm = SessionManager.getInstance(appContext);
            long userId = sm.getActiveUserId();
            long playlistId = sm.getActivePlaylistId();

            // Cache déjà valide ?
            if (isFilmCacheLoaded && cachedUserId == userId && cachedPlaylistId == playlistId) {
                // Cache hit: same user and playlist as the last load, so no query is made.
                callback.run();
                return;
            }

            // SessionManager's -1 is treated as no active user or playlist: the set is emptied but
            // marked loaded, so every id reads as not favourite until the session changes.
            if (userId == -1 || playlistId == -1) {
                // Utilisateur ou playlist inactif : vider le cache
                filmFavoritesCache.clear();
                isFilmCacheLoaded = true;
                cachedUserId = -1;
                cachedPlaylistId = -1;
                callback.run();
                return;
            }

            // Chargement contextuel : uniquement les films favoris du user+playlist actifs
            filmFavoritesCache.clear();
            // Fetches only the active pair's ids. Example: user 2 on playlist 5 with rows for
            // films 10 and 11 leaves the set {10, 11} tagged 2/5.
            List<Integer> favIds = db.movieFavoriteDao().listFavoriteMovieIds(userId, playlistId);
            filmFavoritesCache.addAll(favIds);
            isFilmCacheLoaded = true;
            // These tags are shared with the series set, so writing them also feeds
            // loadSerieCache's validity check.
            cachedUserId = userId;
            cachedPlaylistId = playlistId;

            Log.d(TAG, "[CACHE] Films favoris chargés pour User=" + userId + ", Playlist=" + playlistId + ": " + filmFavoritesCache.size());

        } catch (Exception e) {
            Log.e(TAG, "Erreur lors du chargement du cache films favoris", e);
        }

        // Reached after a successful load or after an exception, so the caller's continuation is
        // never dropped.
        callback.run();
    }
    
    private void loadSerieCache(Runnable callback) {
        try {
            AppDatabase db = AppDatabase.getDatabase(appContext);
            SessionManager sm = SessionManager.getInstance(appContext);
            long userId = sm.getActiveUserId();
            long playlistId = sm.getActivePlaylistId();

            // Cache hit for series, judged against the same shared tags as films.
            if (isSerieCacheLoaded && cachedUserId == userId && cachedPlaylistId == playlistId) {
                callback.run();
                return;
            }

            // This load is about to retag the shared pair for a new context while the film set
            // still holds the old context's ids, so the film set is marked stale and the next film
            // query reloads.
            if (cachedUserId != userId || cachedPlaylistId != playlistId) {
                isFilmCacheLoaded = false;
            }

            // Same inactive-session handling as loadFilmCache: empty set marked loaded, tags reset
            // to -1.
            if (userId == -1 || playlistId == -1) {
                serieFavoritesCache.clear();
                isSerieCacheLoaded = true;
                cachedUserId = -1;
                cachedPlaylistId = -1;
                callback.run();
                return;
            }

            serieFavoritesCache.clear();
            List<Integer> favIds = db.serieFavoriteDao().getFavoriteSerieIds(userId, playlistId);
            serieFavoritesCache.addAll(favIds);
            isSerieCacheLoaded = true;
            cachedUserId = userId;
            cachedPlaylistId = playlistId;

            Log.d(TAG, "[CACHE] Séries favorites chargées pour User=" + userId + ", Playlist=" + playlistId + ": " + serieFavoritesCache.size());

        } catch (Exception e) {
            Log.e(TAG, "Erreur lors du chargement du cache séries favorites", e);
        }

        // Runs after success or after a logged exception, as in loadFilmCache.
        callback.run();
    }
    
    private void checkFilmCache(int filmId, Consumer<Boolean> callback) {
        // Read on the executor right after the load; only the callback hop goes to the main
        // thread.
        boolean isFavorite = filmFavoritesCache.contains(filmId);
        runOnMainThread(() -> callback.accept(isFavorite));
    }
    
    private void checkSerieCache(int serieId, Consumer<Boolean> callback) {
        boolean isFavorite = serieFavoritesCache.contains(serieId);
        runOnMainThread(() -> callback.accept(isFavorite));
    }
    
    /**
     * Executor-only and a no-op without an active user or playlist. The row is written first; the
     * in-memory set is updated only when it describes this same user and playlist, otherwise the
     * next load picks the row up from the database.
     */
    private void insertFilmFavorite(int filmId) {
        try {
            AppDatabase db = AppDatabase.getDatabase(appContext);
            SessionManager sm = SessionManager.getInstance(appContext);
            long userId = sm.getActiveUserId();
            long playlistId = sm.getActivePlaylistId();
            if (userId == -1 || playlistId == -1) return;

            // Ajout en base
            db.movieFavoriteDao().insertFavorite(new MovieFavoriteEntity(userId, playlistId, filmId));

            // Ajout au cache mémoire si c'est la playlist active
            if (cachedUserId == userId && cachedPlaylistId == playlistId) {
                filmFavoritesCache.add(filmId);
                Log.d(TAG, "Film " + filmId + " ajouté au cache pour playlist active " + playlistId);
            } else {
                Log.d(TAG, "Film " + filmId + " ajouté aux favoris mais pas au cache (playlist différente)");
            }
            
            // Notifier
            updateFilmFavorite(filmId, true);
        } catch (Exception e) {
            // Errors are logged and not rethrown; if the insert throws, no notification is sent,
            // because the update call comes after it.
            Log.e(TAG, "Erreur lors de l'ajout du film favori", e);
        }
    }
    
    /**
     * Series counterpart of insertFilmFavorite, with the same guard, cache rule and notification.
     */
    private void insertSerieFavorite(int serieId) {
        try {
            AppDatabase db = AppDatabase.getDatabase(appContext);
            SessionManager sm = SessionManager.getInstance(appContext);
            long userId = sm.getActiveUserId();
            long playlistId = sm.getActivePlaylistId();
            if (userId == -1 || playlistId == -1) return;

            // Ajout en base
            db.serieFavoriteDao().insertFavorite(new SerieFavoriteEntity(userId, playlistId, serieId));

            // Ajout au cache mémoire si c'est la playlist active
            if (cachedUserId == userId && cachedPlaylistId == playlistId) {
                serieFavoritesCache.add(serieId);
                Log.d(TAG, "Série " + serieId + " ajoutée au cache pour playlist active " + playlistId);
            } else {
                Log.d(TAG, "Série " + serieId + " ajoutée aux favoris mais pas au cache (playlist différente)");
            }
            
            // Notifier
            updateSerieFavorite(serieId, true);
        } catch (Exception e) {
            Log.e(TAG, "Erreur lors de l'ajout de la série favorite", e);
        }
    }
    
    /**
     * Mirror of insertFilmFavorite: deletes the row, drops the id from the set when the tags
     * match, then schedules a false notification.
     */
    private void deleteFilmFavorite(int filmId) {
        try {
            AppDatabase db = AppDatabase.getDatabase(appContext);
            SessionManager sm = SessionManager.getInstance(appContext);
            long userId = sm.getActiveUserId();
            long playlistId = sm.getActivePlaylistId();
            if (userId == -1 || playlistId == -1) return;

            // Suppression en base
            db.movieFavoriteDao().removeFavorite(filmId, userId, playlistId);

            // Suppression du cache mémoire si c'est la playlist active
            if (cachedUserId == userId && cachedPlaylistId == playlistId) {
                filmFavoritesCache.remove(filmId);
                Log.d(TAG, "Film " + filmId + " supprimé du cache pour playlist active " + playlistId);
            } else {
                Log.d(TAG, "Film " + filmId + " supprimé des favoris mais pas du cache (playlist différente)");
            }
            
            // Notifier
            updateFilmFavorite(filmId, false);
        } catch (Exception e) {
            Log.e(TAG, "Erreur lors du retrait du film favori", e);
        }
    }
    
    /**
     * Series counterpart of deleteFilmFavorite.
     */
    private void deleteSerieFavorite(int serieId) {
        try {
            AppDatabase db = AppDatabase.getDatabase(appContext);
            SessionManager sm = SessionManager.getInstance(appContext);
            long userId = sm.getActiveUserId();
            long playlistId = sm.getActivePlaylistId();
            if (userId == -1 || playlistId == -1) return;

            // Suppression en base
            db.serieFavoriteDao().removeFavorite(serieId, userId, playlistId);

            // Suppression du cache mémoire si c'est la playlist active
            if (cachedUserId == userId && cachedPlaylistId == playlistId) {
                serieFavoritesCache.remove(serieId);
                Log.d(TAG, "Série " + serieId + " supprimée du cache pour playlist active " + playlistId);
            } else {
                Log.d(TAG, "Série " + serieId + " supprimée des favoris mais pas du cache (playlist différente)");
            }
            
            // Notifier
            updateSerieFavorite(serieId, false);
        } catch (Exception e) {
            Log.e(TAG, "Erreur lors du retrait de la série favorite", e);
        }
    }

    /**
     * Ajouter un film aux favoris
     */
    public void addFilmFavorite(int filmId) {
                    // Vérification premium : toast si non premium, ajouter sinon
            if (com.albevo.wave_iptv.managers.SubscriptionManager.getInstance(appContext).isUserPremium()) {
                // With a premium subscription the insert is queued on the executor; otherwise
                // nothing is written and a toast is shown instead.
                executor.execute(() -> {
                    insertFilmFavorite(filmId);
                });
        } else {
            android.util.Log.w("FavoritesManager", "Attempt to add film favorite by non-premium user. Aborted.");
            // Posting to the main looper lets the toast show even when this method is called off
            // the main thread.
            new android.os.Handler(android.os.Looper.getMainLooper()).post(() ->
                android.widget.Toast.makeText(appContext, appContext.getString(R.string.toast_favorites_premium_feature), android.widget.Toast.LENGTH_LONG).show()
            );
        }
    }

    /**
     * Ajouter une série aux favoris
     */
    public void addSerieFavorite(int serieId) {
        // Queues insertSerieFavorite on the executor; this method performs no subscription check
        // itself.
        executor.execute(() -> {
            insertSerieFavorite(serieId);
        });
    }

    /**
     * Retirer un film des favoris
     */
    public void removeFilmFavorite(int filmId) {
                // Queued behind any pending load or insert, so the delete applies after them.
                executor.execute(() -> {
            deleteFilmFavorite(filmId);
        });
    }

    /**
     * Retirer une série des favoris
     */
    public void removeSerieFavorite(int serieId) {
        executor.execute(() -> {
            deleteSerieFavorite(serieId);
        });
    }

    /**
     * Values are FavoriteUpdate instances set on the main thread by the debounce Runnables.
     */
    public LiveData getFilmFavoriteUpdates() {
        return filmFavoriteUpdateLiveData;
    }

    public LiveData getSerieFavoriteUpdates() {
        return serieFavoriteUpdateLiveData;
    }

    /**
     * Called from the executor after each write. The key includes the new state, so only identical
     * repeats collapse: two updateFilmFavorite(42, true) calls 50 ms apart give one emission 120
     * ms after the second, while an add then a remove within the window still emit true and then
     * false.
     */
    public void updateFilmFavorite(int filmId, boolean isFavorite) {
        String key = "film_" + filmId + "_" + isFavorite; // Clé unique par action

        synchronized (pendingUpdates) {
            // S'il y a déjà une mise à jour en attente pour cet ID, on l'annule
            Runnable existingRunnable = pendingUpdates.get(key);
            if (existingRunnable != null) {
                debounceHandler.removeCallbacks(existingRunnable);
                Log.d(TAG, "[DEBOUNCE] Mise à jour pour Film ID: " + filmId + ", favori=" + isFavorite + " annulée car déjà en attente");
            }

            // Créer un nouveau Runnable qui enverra la mise à jour
            Runnable updateRunnable = () -> {
                FavoriteUpdate update = new FavoriteUpdate(filmId, isFavorite);
                // Runs on the main thread through debounceHandler; inactive observers only see the
                // latest value once they become active.
                filmFavoriteUpdateLiveData.setValue(update);
                Log.d(TAG, "[DEBOUNCE] Mise à jour pour Film ID: " + filmId + ", favori=" + isFavorite + " envoyée après délai");

                synchronized (pendingUpdates) {
                    // Removing the entry lets the next call for this key schedule fresh instead of
                    // cancelling a Runnable that has already run.
                    pendingUpdates.remove(key); // Supprimer de la map après exécution
                }
            };

            // Enregistrer le Runnable et le planifier
            pendingUpdates.put(key, updateRunnable);
            debounceHandler.postDelayed(updateRunnable, DEBOUNCE_DELAY_MS);
            Log.d(TAG, "[DEBOUNCE] Mise à jour pour Film ID: " + filmId + ", favori=" + isFavorite + " planifiée");
        }
    }

    /**
     * Same debounce as updateFilmFavorite; the serie_ prefix keeps a film and a series with the
     * same id from cancelling each other.
     */
    public void updateSerieFavorite(int serieId, boolean isFavorite) {
        String key = "serie_" + serieId + "_" + isFavorite; // Clé unique par action

        synchronized (pendingUpdates) {
            // S'il y a déjà une mise à jour en attente pour cet ID, on l'annule
            Runnable existingRunnable = pendingUpdates.get(key);
            if (existingRunnable != null) {
                debounceHandler.removeCallbacks(existingRunnable);
                Log.d(TAG, "[DEBOUNCE] Mise à jour pour Serie ID: " + serieId + ", favori=" + isFavorite + " annulée car déjà en attente");
            }

            // Créer un nouveau Runnable qui enverra la mise à jour
            Runnable updateRunnable = () -> {
                FavoriteUpdate update = new FavoriteUpdate(serieId, isFavorite);
                // setValue is used here for the same reason as for films: this Runnable runs on
                // the main looper.
                serieFavoriteUpdateLiveData.setValue(update);
                Log.d(TAG, "[DEBOUNCE] Mise à jour pour Serie ID: " + serieId + ", favori=" + isFavorite + " envoyée après délai");

                synchronized (pendingUpdates) {
                    pendingUpdates.remove(key); // Supprimer de la map après exécution
                }
            };

            // Enregistrer le Runnable et le planifier
            pendingUpdates.put(key, updateRunnable);
            debounceHandler.postDelayed(updateRunnable, DEBOUNCE_DELAY_MS);
            Log.d(TAG, "[DEBOUNCE] Mise à jour pour Serie ID: " + serieId + ", favori=" + isFavorite + " planifiée");
        }
    }

    // === MÉTHODES SYNCHRONES DÉPRÉCIÉES ===
    
    @Deprecated
    public boolean isFilmFavorite(int filmId) {
        // Returns what the film set holds right now: false for every id before the first async
        // load or just after invalidateCache.
        Log.w(TAG, "[DEPRECATED] isFilmFavorite synchrone appelé !");
        // Lecture directe du cache, sans chargement
        return filmFavoritesCache.contains(filmId);
    }

    @Deprecated
    public boolean isSerieFavorite(int serieId) {
        // Same as isFilmFavorite for series: no load is triggered, so the result depends on an
        // earlier async query.
        Log.w(TAG, "[DEPRECATED] isSerieFavorite synchrone appelé !");
        // Lecture directe du cache, sans chargement
        return serieFavoritesCache.contains(serieId);
    }
    
    /**
     * Affiche le dialogue premium si l'utilisateur n'a pas accès aux favoris (séries)
     */
    public void addSeriesToFavorites(Context context, String url, String cover, String info) {
        // Vérification premium
        if (!checkPremiumAccess(context)) {
            // Shows the premium dialog only when checkPremiumAccess fails; when access is granted,
            // this method takes no further action.
            PremiumFeatureChecker.showPremiumRequiredDialog(
                context,
                context.getString(R.string.ui_gestion_des_favoris),
                context.getString(R.string.text_gestion_des_favoris_fonctionnalite_premium)
            );
        }
    }
    
    /**
     * Affiche le dialogue premium si l'utilisateur n'a pas accès aux favoris (films)
     */
    public void addFilmToFavorites(Context context, int filmId, String url, String cover) {
        // Vérification premium
        if (!checkPremiumAccess(context)) {
            // Same gate as addSeriesToFavorites, for films.
            PremiumFeatureChecker.showPremiumRequiredDialog(
                context,
                context.getString(R.string.ui_gestion_des_favoris),
                context.getString(R.string.text_gestion_des_favoris_fonctionnalite_premium)
            );
        }
    }
    
    /**
     * Affiche le dialogue premium si l'utilisateur n'a pas accès aux favoris (chaînes)
     */
    public void addChannelToFavorites(Context context, int channelId, String url, String cover) {
        // Vérification premium
        if (!checkPremiumAccess(context)) {
            // Same gate as addSeriesToFavorites, for channels.
            PremiumFeatureChecker.showPremiumRequiredDialog(
                context,
                context.getString(R.string.ui_gestion_des_favoris),
                context.getString(R.string.text_gestion_des_favoris_fonctionnalite_premium)
            );
        }
    }
}
