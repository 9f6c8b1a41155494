/*
 * Loads the home catalog sections for the active profile and playlist, first posting an empty
 * loading state and then running a HomeCatalogTask on the cache's executor. Each call to loadWaves
 * takes a new generation number, which it hands to the result consumer along with this view model.
 * Clearing advances the generation and stops the executor.
 */
package com.albevo.wave_iptv.viewmodels;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import app.async.callbacks.ZalriRixResultConsumer;

import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicLong;

import app.content.HomeCatalogTask;
import app.content.TextCache;

import app.session.SessionManager;

import app.zalririx.LookupOptions;
import app.zalririx.SectionListConfig;

public class ZalriRixViewModel extends AndroidViewModel {

    public final MutableLiveData waveState = new MutableLiveData();
    public final AtomicLong requestGeneration = new AtomicLong(0);
    /**
     * Each call reads the current value, so a change takes effect on the next loadWaves.
     */
    public int pageSize = 1;
    public LookupOptions filterState = LookupOptions.defaults();
    public final TextCache waveRepository;
    public final SessionManager preferences;

    public ZalriRixViewModel(Application application) {
        super(application);
        waveRepository = new TextCache(application);
        preferences = SessionManager.getInstance(application);
    }

    @Override
    public final void onCleared() {
        requestGeneration.incrementAndGet();
        waveRepository.executor.shutdownNow();
    }

    public final void loadWaves() {
        // The active ids are read from the session on each call, so switching profile or playlist
        // takes effect on the next load.
        long activeProfileId = preferences.getActiveUserId();
        long activePlaylistId = preferences.getActivePlaylistId();
        // Successive calls get 1, 2, 3 and so on, and onCleared also advances the counter. The
        // value passed to the consumer therefore identifies this call alone.
        long generation = requestGeneration.incrementAndGet();
        // The loading state holds true, two empty lists and the page size. postValue lets
        // loadWaves be called from any thread.
        waveState.postValue(new SectionListConfig(
                true,
                Collections.emptyList(),
                Collections.emptyList(),
                pageSize
        ));
        // Captured before the async task starts, so the task uses the size in effect at call time.
        int requestedPageSize = pageSize;
        // The default locale as a BCP 47 tag, for example "en-US".
        String languageTag = Locale.getDefault().toLanguageTag();
        // After onCleared the executor is shut down, so supplyAsync throws
        // RejectedExecutionException to the caller instead of running the task.
        CompletableFuture.supplyAsync(
                new HomeCatalogTask(
                        waveRepository,
                        activeProfileId,
                        activePlaylistId,
                        filterState,
                        requestedPageSize,
                        languageTag),
                waveRepository.executor
        ).whenComplete(new ZalriRixResultConsumer(this, generation));
    }

}
