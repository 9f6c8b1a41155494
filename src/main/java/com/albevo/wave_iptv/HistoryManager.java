package com.albevo.wave_iptv;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.albevo.wave_iptv.managers.SessionManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

/**
 * Gestionnaire centralisé pour l'état de l'historique.
 * Émet des signaux lorsque l'historique est effacé et vérifie si un élément y figure.
 */
public class HistoryManager {

    /**
     * Lazily created process-wide singleton; getInstance is synchronized so threads share one
     * instance.
     */
    private static HistoryManager instance;

    private MutableLiveData<Boolean> filmsHistoryClearedLiveData;
    private MutableLiveData<Boolean> seriesHistoryClearedLiveData;

    private final ExecutorService historyExecutor = Executors.newSingleThreadExecutor();

    private HistoryManager() {
        // Notifications séparées par type de média
        filmsHistoryClearedLiveData = new MutableLiveData<>();
        seriesHistoryClearedLiveData = new MutableLiveData<>();
    }

    public static synchronized HistoryManager getInstance() {
        if (instance == null) {
            instance = new HistoryManager();
        }
        return instance;
    }

    /**
     * Notifier que l'historique des films a été effacé.
     * Les listeners observant cet événement peuvent se mettre à jour.
     */
    public void notifyFilmsHistoryCleared() {
        // postValue is safe from any thread; several posts before the main thread runs merge into
        // one delivery.
        filmsHistoryClearedLiveData.postValue(true);
    }

    /**
     * Notifier que l'historique des séries a été effacé.
     */
    public void notifySeriesHistoryCleared() {
        seriesHistoryClearedLiveData.postValue(true);
    }

    /**
     * Notifier que TOUT l'historique a été effacé.
     */
    public void notifyAllHistoryCleared() {
        // Déclencher les notifications pour films ET séries
        filmsHistoryClearedLiveData.postValue(true);
        seriesHistoryClearedLiveData.postValue(true);
    }

    /**
     * Obtenir LiveData pour observer l'effacement de l'historique films.
     */
    public LiveData<Boolean> getFilmsHistoryCleared() {
        return filmsHistoryClearedLiveData;
    }

    /**
     * Obtenir LiveData pour observer l'effacement de l'historique séries.
     */
    public LiveData<Boolean> getSeriesHistoryCleared() {
        return seriesHistoryClearedLiveData;
    }

    /**
     * Vérifier si un élément est dans l'historique de manière asynchrone.
     * Le résultat est transmis sur le thread principal.
     */
    public void isInHistoryAsync(Context context, Object item, Consumer<Boolean> callback) {
        // All calls share one single-thread executor owned by the singleton.
        historyExecutor.execute(() -> {
            queryHistoryInBackground(context, item, callback);
        });
    }

    /**
     * Queries the history database on a background thread.
     * Any failure yields false.
     */
    private static void queryHistoryInBackground(Context context, Object item, Consumer<Boolean> callback) {
        boolean inHistory = false;

        try {
            AppDatabase db = AppDatabase.getDatabase(context);
            SessionManager sessionManager = SessionManager.getInstance(context);
            long userId = sessionManager.getActiveUserId();
            long playlistId = sessionManager.getActivePlaylistId();

            // Items other than films and series are reported as not in history without a query.
            if (item instanceof FilmEntity) {
                inHistory = db.watchHistoryDao().isInHistory(
                        userId,
                        playlistId,
                        "MOVIE",
                        String.valueOf(((FilmEntity) item).getId())
                );
            } else if (item instanceof SerieEntity) {
                inHistory = db.watchHistoryDao().isInHistory(
                        userId,
                        playlistId,
                        "SERIE",
                        String.valueOf(((SerieEntity) item).getId())
                );
            }
        } catch (Exception e) {
            inHistory = false;
        }

        boolean finalInHistory = inHistory;
        // The callback always runs on the main thread, exactly once per call.
        new Handler(Looper.getMainLooper()).post(() -> acceptHistoryResult(callback, finalInHistory));
    }

    /**
     * Invokes the callback with the history check result.
     */
    private static void acceptHistoryResult(Consumer<Boolean> callback, boolean result) {
        callback.accept(result);
    }

}
