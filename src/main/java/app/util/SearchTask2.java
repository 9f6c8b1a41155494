/*
 * Runs one search request and delivers its hit list twice: it completes the given
 * CompletableFuture and passes the list to the optimizer's postResults with the paging arguments.
 * The request id is checked against the optimizer before and after the search, so a superseded
 * request ends with a CancellationException instead of results. When no group visibility filter
 * applies, lists are shared through the optimizer's lookupMap under groupKey, and each read or
 * write holds that map's lock. Failures complete the future exceptionally and, if a listener is
 * set, are posted to the main handler.
 */
package app.util;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;

public final class SearchTask2 implements Runnable {
    /**
     * Completed once per run, either with the hit list or exceptionally.
     */
    public final CompletableFuture future;

    /**
     * Key for this request's entry in the shared result cache.
     */
    public final String groupKey;

    public final String type;

    public final String filter;
    public final String query;

    public final long categoryId;

    public final long providerId;
    /**
     * offset and limit go to the search method and to postResults unchanged.
     */
    public final int offset;
    public final int limit;

    public final long requestId;

    /**
     * For the all types, chooses the fast search instead of the progressive one.
     */
    public final boolean mixedSearch;
    public final boolean strictMatch;

    public final SearchOptimizer repository;
    public SearchTask2(SearchOptimizer searchOptimizer, long requestId, CompletableFuture future, long categoryId, long providerId, String type, String groupKey, int offset, int limit, boolean mixedSearch, String query, long startedAt, String filter, boolean strictMatch) {
        this.repository = searchOptimizer;
        this.requestId = requestId;
        this.future = future;
        this.categoryId = categoryId;
        this.providerId = providerId;
        this.type = type;
        this.groupKey = groupKey;
        this.offset = offset;
        this.limit = limit;
        this.mixedSearch = mixedSearch;
        this.query = query;
        this.filter = filter;
        this.strictMatch = strictMatch;
    }

    @Override // java.lang.Runnable
    public final void run() {
        CompletableFuture completableFuture = this.future;
        long categoryId = this.categoryId;
        long providerId = this.providerId;
        String type = this.type;
        SearchOptimizer searchOptimizer = this.repository;
        // Set before the try so the finally block clears it on every exit path, early returns
        // included.
        searchOptimizer.requestId.set(Long.valueOf(this.requestId));
        try {
            // Checked before any loading, so a request replaced while queued does no work.
            if (!searchOptimizer.isCurrent(this.requestId)) {
                completableFuture.completeExceptionally(new CancellationException("Recherche annulée"));
                return;
            }
            // A null set means every group is visible, as the log below reports.
            HashSet visibleGroups = searchOptimizer.loadVisibleGroups(categoryId, providerId);
            searchOptimizer.requestRefresh(categoryId, providerId, type);
            // Results are only cached when no group visibility filter applies
            boolean useCache = visibleGroups == null;
            HashMap resultCache = searchOptimizer.lookupMap;
            String groupKey = this.groupKey;
            int offset = this.offset;
            int limit = this.limit;
            boolean mixedSearch = this.mixedSearch;
            if (useCache) {
                List cached;
                // The map is shared with other tasks, so reads and writes lock on it.
                synchronized (resultCache) {
                    cached = (List) resultCache.get(groupKey);
                }
                // A cache hit skips the search and the second currency check.
                if (cached != null) {
                    completableFuture.complete(cached);
                    searchOptimizer.postResults(this.requestId, cached, offset, limit, mixedSearch);
                    return;
                }
            }
            if (visibleGroups == null) {
                Log.d("SearchOptimizer", "Visibilite groupes: all");
            } else {
                Log.d("SearchOptimizer", "Visibilite groupes: " + visibleGroups.size());
            }
            if (mixedSearch) {
                Log.d("SearchOptimizer", "Recherche rapide all (page 0): films + series");
            }
            String query = this.query;
            String filter = this.filter;
            boolean strictMatch = this.strictMatch;
            List results;
            // English and French labels select the same search method; offset and limit fill the
            // argument slots that the iterator fills with its page number and page size.
            switch (type) {
                case "all":
                case "tout":
                    Log.d("SearchOptimizer", "Recherche progressive (tous types)");
                    if (mixedSearch) {
                        results = searchOptimizer.searchFastInternal(categoryId, providerId, query, offset, limit, filter, visibleGroups, strictMatch);
                    } else {
                        results = searchOptimizer.searchProgressiveInternal(categoryId, providerId, query, offset, limit, filter, visibleGroups, strictMatch);
                    }
                    break;
                case "movies":
                case "films":
                    Log.d("SearchOptimizer", "Recherche de films uniquement");
                    results = searchOptimizer.searchFilms(categoryId, providerId, query, offset, limit, filter, visibleGroups, strictMatch);
                    break;
                case "series":
                case "séries":
                    results = searchOptimizer.searchSeries(categoryId, providerId, query, offset, limit, filter, visibleGroups);
                    break;
                case "channels":
                case "chaînes tv":
                    results = searchOptimizer.searchChannels(categoryId, providerId, query, offset, limit, visibleGroups);
                    break;
                case "programs":
                case "programmes tv":
                    Log.d("SearchOptimizer", "Recherche de programmes uniquement");
                    results = searchOptimizer.searchPrograms(categoryId, providerId, query, offset, limit, filter, visibleGroups);
                    break;
                default:
                    results = searchOptimizer.searchProgressiveInternal(categoryId, providerId, query, offset, limit, filter, visibleGroups, strictMatch);
                    break;
            }
            // A request superseded during the search is neither cached, completed with results nor
            // posted.
            if (!searchOptimizer.isCurrent(this.requestId)) {
                completableFuture.completeExceptionally(new CancellationException("Recherche annulée"));
                return;
            }
            // Null becomes an empty list, so the cache and future never receive null from this
            // path.
            if (results == null) {
                results = new ArrayList<>();
            }
            // Rechecked right before the put so a request made stale meanwhile leaves no entry.
            if (useCache && searchOptimizer.isCurrent(this.requestId)) {
                synchronized (resultCache) {
                    resultCache.put(groupKey, results);
                }
            }
            completableFuture.complete(results);
            searchOptimizer.postResults(this.requestId, results, offset, limit, mixedSearch);
        } catch (Exception e) {
            // Cancellations are expected and not logged as errors.
            if (!(e instanceof CancellationException)) {
                Log.e("SearchOptimizer", "Erreur lors de la recherche", e);
            }
            // The future may already be complete, for instance when postResults throws after
            // completion, and its value is kept.
            if (!this.future.isDone()) {
                this.future.completeExceptionally(e);
            }
            SearchOptimizer searchOptimizer2 = this.repository;
            // The error is only forwarded while a listener exists and the request is still
            // current; a task built from the optimizer, request id and exception is posted to the
            // main handler.
            if (searchOptimizer2.listener == null || !searchOptimizer2.isCurrent(this.requestId)) {
                return;
            }
            this.repository.mainHandler.post(new androidx.media3.exoplayer.audio.c_2(this.repository, this.requestId, e));
        } finally {
            this.repository.requestId.remove();
        }
    }
}
