/*
 * Holds the LiveData that a content details screen observes: details, cast, trailer, similar
 * items, loading, error and favorite state. It tracks in-flight CompletableFutures alongside a
 * generation counter, so a result can be checked against the current generation before it is used.
 * Clearing advances the generation, cancels pending futures and stops the loader's executor.
 */
package com.albevo.wave_iptv.viewmodels;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import app.async.callbacks.ContentCompletionHandler;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import app.content.SearchHelper;

public class ContentMoreInfoViewModel extends AndroidViewModel {

    public final MutableLiveData detailsState =
            new MutableLiveData();
    public final MutableLiveData castState =
            new MutableLiveData();
    public final MutableLiveData trailerState =
            new MutableLiveData();
    public final MutableLiveData similarState =
            new MutableLiveData();
    public final MutableLiveData isLoading =
            new MutableLiveData(Boolean.FALSE);
    public final MutableLiveData errorState =
            new MutableLiveData();
    public final MutableLiveData favoriteState =
            new MutableLiveData();

    /**
     * A request can record the value when it starts and later check it with isCurrentGeneration.
     * If a request saw 3 and onCleared then advanced the counter to 4, isCurrentGeneration(3)
     * returns false.
     */
    public final AtomicLong requestGeneration = new AtomicLong(0);

    /**
     * A copy-on-write list lets cancelPendingRequests iterate while completion handlers on other
     * threads add or remove futures.
     */
    public final CopyOnWriteArrayList<CompletableFuture<?>> pendingRequests =
            new CopyOnWriteArrayList<>();

    public final SearchHelper contentLoader;

    public ContentMoreInfoViewModel(Application application) {
        super(application);
        this.contentLoader = new SearchHelper(application);
    }

    @Override
    public final void onCleared() {
        // The generation advances before cancelling, so any completion that still runs already
        // sees itself as stale.
        requestGeneration.incrementAndGet();
        cancelPendingRequests();
        // shutdownNow interrupts running tasks and drops queued ones.
        contentLoader.executor.shutdownNow();
    }
    public final void cancelPendingRequests() {
        for (CompletableFuture<?> future : pendingRequests) {
            if (future != null && !future.isDone()) {
                // For a CompletableFuture, cancel completes it with a CancellationException, which
                // also triggers its whenComplete handlers.
                future.cancel(true);
            }
        }
        pendingRequests.clear();
    }

    public final boolean isCurrentGeneration(long generation) {
        return requestGeneration.get() == generation;
    }

    public final void trackRequest(CompletableFuture<?> future) {
        pendingRequests.add(future);
        // The future is added before the handler is attached. If it is already done, whenComplete
        // runs the handler at once on this thread, so the entry already exists when the handler
        // sees it.
        future.whenComplete(new ContentCompletionHandler(this, future, 0));
    }

    // --- w2-vod: lists the more-info screen observes besides cast, trailer and similar ---
    public final MutableLiveData recommendations = new MutableLiveData();
    public final MutableLiveData videos = new MutableLiveData();
}
