package app.epg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import app.analytics.PlaybackTracker;
import app.session.SessionManager;

import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

/**
 * Gestionnaire centralisé des favoris (films, séries, chaînes) avec LiveData
 * Les favoris sont chargés en arrière-plan et exposés via LiveData
 */
public final class FavoritesManager {

    /**
     * Log tag shared by every message of this class, including the uninitialised-singleton error.
     */
    private static final String TAG = "FavoritesManager";

    // Debounce configuration
    private static final long FAVORITE_DEBOUNCE_DELAY_MS = 120L;

    // Singleton
    public static FavoritesManager instance;
    /**
     * Application context, so the singleton does not hold on to an Activity.
     */
    public final Context appContext;

    // LiveData pour les favoris
    public final MutableLiveData filmFavorites = new MutableLiveData();
    /**
     * Each LiveData receives updates only through debounceUpdate for its own type.
     */
    public final MutableLiveData serieFavorites = new MutableLiveData();
    public final MutableLiveData channelFavorites = new MutableLiveData();

    // Cache interne pour éviter les rechargements
    public final CopyOnWriteArraySet<Integer> filmIds = new CopyOnWriteArraySet<>();
    /**
     * Id caches are read from the executor thread and written from callers, hence copy-on-write
     * sets.
     */
    public final CopyOnWriteArraySet<Integer> serieIds = new CopyOnWriteArraySet<>();
    public final CopyOnWriteArraySet<Integer> channelIds = new CopyOnWriteArraySet<>();

    /**
     * These flags and the cached ids decide whether setFilmFavorite and setSerieFavorite patch the
     * id sets; clearCache resets them together.
     */
    public boolean filmsLoaded = false;
    public boolean seriesLoaded = false;
    public boolean channelsLoaded = false;
    /**
     * -1 means no user or playlist is cached; it matches the -1 guard in the fetch methods.
     */
    public long cachedUserId = -1;
    public long cachedPlaylistId = -1;

    // Executor pour les opérations en background
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Maps a debounce key to its posted runnable so a later change can cancel it; guarded by
     * synchronizing on the map itself.
     */
    public final HashMap<String, Runnable> pendingUpdates = new HashMap<>();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Returns null, after logging an error, until getInstance(Context) has run once.
     */
    public static synchronized FavoritesManager getInstance() {
        if (instance == null) {
            Log.e(TAG, "FavoritesManager non initialisé. Utiliser getInstance(Context) d'abord.");
        }
        return instance;
    }

    /**
     * The first caller's context creates the instance; later contexts are ignored.
     */
    public static synchronized FavoritesManager getInstance(Context context) {
        if (instance == null) {
            instance = new FavoritesManager(context);
        }
        return instance;
    }

    public FavoritesManager(Context context) {
        appContext = context.getApplicationContext();
        // Surveiller les changements de session via LiveData
        SessionManager session = SessionManager.getInstance(context);
        // Session user and playlist changes go to the same observer type; the second argument
        // picks which one.
        session.activeUserIdData.observeForever(new CacheInvalidationObserver(this, 0));
        session.activePlaylistIdData.observeForever(new CacheInvalidationObserver(this, 1));
    }

    /** Exécute directement sur le thread principal, sinon y poste le runnable */
    public static void runOnMainThread(Runnable r) {
        // Callers already on the main thread get the runnable at once, so they see the result
        // before this method returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }

    // ==========================================
    // GESTION DU CACHE
    // ==========================================

    /**
     * Invalide le cache
     */
    public final void clearCache() {
        // Dropping the loaded flags stops set*Favorite from patching stale id sets until the next
        // load.
        filmsLoaded = false;
        seriesLoaded = false;
        channelsLoaded = false;
        cachedUserId = -1;
        cachedPlaylistId = -1;

        filmIds.clear();
        serieIds.clear();
        channelIds.clear();

        Log.d(TAG, "[CACHE] Invalidation du cache favoris");
    }

    /**
     * True only when both ids match the session's active user and playlist.
     */
    public final boolean isCurrentPlaylist(long userId, long playlistId) {
        SessionManager session = SessionManager.getInstance(appContext);
        return userId == session.getActiveUserId() && playlistId == session.getActivePlaylistId();
    }

    /** Charge les favoris film en arrière-plan */
    public final void fetchFilmFavorites(long userId, long playlistId, int streamId, Consumer<Boolean> callback) {
        // A -1 user or playlist reports straight to the callback on the main thread without
        // touching the executor or the database.
        if (userId == -1 || playlistId == -1) {
            runOnMainThread(new ConsumerRunnable(callback, 1));
            return;
        }

        // For the active playlist the cached ids are checked first; any other playlist always goes
        // to the database task.
        if (isCurrentPlaylist(userId, playlistId)) {
            {
                ContainsCheckRunnable containsTask = new ContainsCheckRunnable(this, streamId, callback, 0);
                // Vérifier le cache d'abord
                executor.execute(new ActionRunnable(this, containsTask, 28));
                return;
            }
        }

        // Requêter la DB en background
        executor.execute(new FavoriteToggleTask(this, userId, playlistId, streamId, callback, 0));
    }

    /** Charge les favoris série en arrière-plan */
    public final void fetchSerieFavorites(long userId, long playlistId, int serieId, Consumer<Boolean> callback) {
        // Same guard as for films, with the series variant of the callback runnable.
        if (userId == -1L || playlistId == -1L) {
            runOnMainThread(new ConsumerRunnable(callback, 0));
            return;
        }

        if (isCurrentPlaylist(userId, playlistId)) {
            {
                ContainsCheckRunnable containsTask = new ContainsCheckRunnable(this, serieId, callback, 2);
                // Vérifier le cache d'abord
                executor.execute(new ActionRunnable(this, containsTask, 29));
                return;
            }
        }

        // Requêter la DB en background
        executor.execute(new FavoriteToggleTask(this, userId, playlistId, serieId, callback, 1));
    }

    /** Charge le favori chaîne en arrière-plan */
    public final void fetchChannelFavorites(long userId, long playlistId, int streamId, Consumer<Boolean> callback) {
        // Same guard as for films, with the channel variant of the callback runnable.
        if (userId == -1L || playlistId == -1L) {
            runOnMainThread(new ConsumerRunnable(callback, 2));
            return;
        }

        if (isCurrentPlaylist(userId, playlistId)) {
            {
                ContainsCheckRunnable containsTask = new ContainsCheckRunnable(this, streamId, callback, 1);
                // Vérifier le cache d'abord
                executor.execute(new UiTask(this, containsTask, 0));
                return;
            }
        }

        // Requêter la DB en background
        executor.execute(new FavoriteToggleTask(this, userId, playlistId, streamId, callback, 2));
    }

    // ==========================================
    // MODIFICATION DES FAVORIS
    // ==========================================

    /**
     * Point d'entrée commun de la logique de debounce.
     * Planifie la mise à jour sur le thread principal après un court délai, en annulant
     * celle déjà en attente pour la même clé.
     */
    public final void debounceUpdate(String type, FavoriteChange change, MutableLiveData targetData) {
        // The key includes isFavorite, so an add and a remove of the same item use different keys
        // and do not cancel each other. Example: "film_3_7_42_true".
        String key = new StringBuilder()
                .append(type).append("_")
                .append(change.primaryId).append("_")
                .append(change.secondaryId).append("_")
                .append(change.kind).append("_")
                .append(change.flagged)
                .toString();

        // Lookup, cancel and put happen under one lock so two callers cannot both leave a runnable
        // posted for the same key.
        synchronized (pendingUpdates) {
            Runnable existing = pendingUpdates.get(key);
            if (existing != null) {
                mainHandler.removeCallbacks(existing);
                Log.d(TAG, "[DEBOUNCE] Mise à jour annulée type=" + type
                        + " itemId=" + change.kind + " favori=" + change.flagged + " playlistId=" + change.secondaryId);
            }

            // The new task is stored under the key so a following call within 120 ms can remove it
            // from the handler.
            PlaybackTracker task = new PlaybackTracker(this, targetData, change, type, key, 5);
            pendingUpdates.put(key, task);
            mainHandler.postDelayed(task, FAVORITE_DEBOUNCE_DELAY_MS);
        }
    }

    /** Ajoute/supprime un favori film et met à jour le cache/LiveData avec debounce */
    public final void setFilmFavorite(long userId, int streamId, long playlistId, boolean isFavorite) {
        // The in-memory set is patched only when it was loaded for this exact user and playlist;
        // otherwise the next load fills it.
        if (filmsLoaded && cachedUserId == userId && cachedPlaylistId == playlistId) {
            if (isFavorite) {
                filmIds.add(streamId);
            } else {
                filmIds.remove(streamId);
            }
        }

        // The debounced update is scheduled whether or not the cache was patched.
        FavoriteChange change = new FavoriteChange(userId, streamId, playlistId, isFavorite);
        debounceUpdate("film", change, filmFavorites);

        if (isCurrentPlaylist(userId, playlistId)) {
            appContext.getApplicationContext();
        }
    }

    /** Ajoute/supprime un favori série et met à jour le cache/LiveData avec debounce */
    public final void setSerieFavorite(long userId, int serieId, long playlistId, boolean isFavorite) {
        // Same cache rule as films: only a loaded set for the same user and playlist is patched.
        if (seriesLoaded && cachedUserId == userId && cachedPlaylistId == playlistId) {
            if (isFavorite) {
                serieIds.add(serieId);
            } else {
                serieIds.remove(serieId);
            }
        }

        FavoriteChange change = new FavoriteChange(userId, serieId, playlistId, isFavorite);
        debounceUpdate("serie", change, serieFavorites);

        if (isCurrentPlaylist(userId, playlistId)) {
            appContext.getApplicationContext();
        }
    }

}
