package app.epg;

import androidx.lifecycle.MutableLiveData;

/**
 * App-wide state shared between screens: the loading and error state of the film screens and the
 * "history cleared" events ({@link #getInstance()} / {@link #getState()}). The same class carries
 * small results: a pair of values ({@link #first}, {@link #second}, read by callers as
 * matches/excluded, error/message, value), and the DAO a sync push reads ({@link #dao}).
 */
public class AppPrefs {
    private static volatile AppPrefs instance;

    public final MutableLiveData<Boolean> loading;
    /** The screens' error LiveData (a String) for the shared state; the error (first value) of a pair. */
    public final Object error;
    public final MutableLiveData<Boolean> filmHistoryCleared;
    public final MutableLiveData<Boolean> serieHistoryCleared;

    public final Object first;
    public final Object second;
    public final Object matches;
    public final Object excluded;
    public final Object value;
    public final Object message;
    public final int kind;

    /** The DAO a sync push looks the playlist mapping up in. */
    public Object dao;

    private AppPrefs() {
        this.loading = new MutableLiveData<>(Boolean.FALSE);
        this.error = new MutableLiveData<>(null);
        this.filmHistoryCleared = new MutableLiveData<>(Boolean.FALSE);
        this.serieHistoryCleared = new MutableLiveData<>(Boolean.FALSE);
        this.first = this.second = this.matches = this.excluded = this.value = this.message = null;
        this.kind = 0;
    }

    /** A pair; kind is the caller's result type. */
    public AppPrefs(Object first, Object second, int kind) {
        this.loading = null;
        this.error = first;
        this.filmHistoryCleared = null;
        this.serieHistoryCleared = null;
        this.first = first;
        this.second = second;
        this.matches = first;
        this.excluded = second;
        this.value = first;
        this.message = second;
        this.kind = kind;
    }

    public AppPrefs(Object first, Object second, boolean flag, int kind) {
        this(first, second, kind);
    }

    public static AppPrefs getInstance() {
        AppPrefs local = instance;
        if (local == null) {
            synchronized (AppPrefs.class) {
                local = instance;
                if (local == null) {
                    local = new AppPrefs();
                    instance = local;
                }
            }
        }
        return local;
    }

    public static AppPrefs getState() {
        return getInstance();
    }

    /** Tells the film and series screens that the watch history was cleared. */
    public void notifyHistoryCleared() {
        filmHistoryCleared.postValue(Boolean.TRUE);
        serieHistoryCleared.postValue(Boolean.TRUE);
    }

    // --- epgA (LongClickHandler kinds 4 and 12): whether a film or series of the options menu is
    // in the watch history of its own user and playlist. The lookup runs off the main thread and
    // the answer is handed to the consumer on the main thread; any other item is never in it.
    public void fetchItemFlag(android.content.Context context, Object item,
                              java.util.function.Consumer<Boolean> consumer) {
        final String type;
        final String contentId;
        final long userId;
        final long playlistId;
        if (item instanceof com.albevo.wave_iptv.FilmEntity) {
            com.albevo.wave_iptv.FilmEntity film = (com.albevo.wave_iptv.FilmEntity) item;
            type = "MOVIE";
            contentId = String.valueOf(film.id);
            userId = film.startTime;
            playlistId = film.endTime;
        } else if (item instanceof com.albevo.wave_iptv.SerieEntity) {
            com.albevo.wave_iptv.SerieEntity serie = (com.albevo.wave_iptv.SerieEntity) item;
            type = "SERIE";
            contentId = String.valueOf(serie.localId);
            userId = serie.createdAt;
            playlistId = serie.updatedAt;
        } else {
            consumer.accept(Boolean.FALSE);
            return;
        }
        final android.content.Context appContext = context.getApplicationContext();
        final android.os.Handler main = new android.os.Handler(android.os.Looper.getMainLooper());
        new Thread(() -> {
            boolean inHistory = false;
            try {
                inHistory = com.albevo.wave_iptv.AppDatabase.getDatabase(appContext).watchHistoryDao()
                        .isInHistory(userId, playlistId, type, contentId);
            } catch (Exception e) {
                android.util.Log.w("AppPrefs", "fetchItemFlag: history lookup failed", e);
            }
            final boolean result = inHistory;
            main.post(() -> consumer.accept(result));
        }, "item-flag").start();
    }

    // --- TvHomeSyncWorker: the TV Home preference file, migrated once before a sync reads it. The
    // file has one schema so far; migrate() stamps that version on a file that has none yet.
    private android.content.SharedPreferences tvHomePrefs;

    public AppPrefs(android.content.Context context) {
        this();
        this.tvHomePrefs = context.getApplicationContext()
                .getSharedPreferences("TvHomePreferences", android.content.Context.MODE_PRIVATE);
    }

    public void migrate() {
        if (tvHomePrefs != null && tvHomePrefs.getInt("prefs_version", 0) < 1) {
            tvHomePrefs.edit().putInt("prefs_version", 1).apply();
        }
    }
}
