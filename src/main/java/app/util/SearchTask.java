/*
 * Runs one paginated search across several playlists and delivers the result through both a
 * CompletableFuture and optimizer.postResults. It tags its thread with requestId through the
 * optimizer's ThreadLocal and checks optimizer.isCurrent repeatedly, cancelling the future once a
 * newer request has replaced this one. One SearchResultIterator is built per positive playlist id.
 * When no playlist restricts visible groups, a page cached in filmCache is reused. Otherwise hits
 * are pulled round-robin, the first page*pageSize are skipped and up to pageSize are kept, then
 * ranked, cached and published.
 */
package app.util;

import android.util.Log;

import app.epg.SearchHit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;

public final class SearchTask implements Runnable {
    public final SearchOptimizer optimizer;
    public final long requestId;
    public final CompletableFuture resultFuture;
    public final int page;
    public final int pageSize;
    public final long channelId;
    public final String query;
    public final String category;
    public final long programmeId;
    public final String sortOrder;
    public final boolean showAdultContent;
    public final boolean useFavoritesOnly;
    public final ArrayList playlistIds;
    public final String cacheKey;
    public final String sources;

    public SearchTask(SearchOptimizer optimizer, long requestId, CompletableFuture future, int page, int pageSize, long channelId, String query, String category, long programmeId, String sortOrder, boolean showAdultContent, boolean useFavoritesOnly, ArrayList playlistIds, String cacheKey, String sources) {
        this.optimizer = optimizer;
        this.requestId = requestId;
        this.resultFuture = future;
        this.page = page;
        this.pageSize = pageSize;
        this.channelId = channelId;
        this.query = query;
        this.category = category;
        this.programmeId = programmeId;
        this.sortOrder = sortOrder;
        this.showAdultContent = showAdultContent;
        this.useFavoritesOnly = useFavoritesOnly;
        this.playlistIds = playlistIds;
        this.cacheKey = cacheKey;
        this.sources = sources;
    }

    @Override
    public void run() {
        ThreadLocal requestIdHolder = this.optimizer.requestId;
        // The finally block clears this value, so the thread does not keep this request id after
        // the task ends.
        requestIdHolder.set(this.requestId);
        try {
            // A request replaced before the task starts is cancelled without any scanning.
            if (!this.optimizer.isCurrent(this.requestId)) {
                this.resultFuture.completeExceptionally(new CancellationException("Recherche annul\u00e9e"));
                return;
            }
            // Example: page 2 with pageSize 20 skips the first 40 hits, counted in the same
            // round-robin order used to collect them.
            int toSkip = this.page * this.pageSize;
            ArrayList resultsList = new ArrayList<>();
            ArrayList iterators = new ArrayList<>(this.playlistIds.size());
            Iterator it = this.playlistIds.iterator();
            // Cached results are only used when no playlist restricts its visible groups
            boolean allListsScanned = true;
            while (it.hasNext()) {
                Long playlistId = (Long) it.next();
                // Null or non-positive ids get no iterator and contribute no hits.
                if (playlistId == null || playlistId <= 0L) {
                    continue;
                }
                HashSet visibleGroups = this.optimizer.loadVisibleGroups(this.channelId, playlistId);
                // A non-null set for any playlist turns off both reading and writing the cache for
                // the whole request.
                if (visibleGroups != null) {
                    allListsScanned = false;
                }
                iterators.add(new SearchResultIterator(
                        this.optimizer, playlistId, visibleGroups, this.requestId, this.channelId, this.query,
                        this.category, this.pageSize, this.programmeId, this.sortOrder, this.showAdultContent,
                        this.useFavoritesOnly
                ));
            }
            HashMap localSearchCache = this.optimizer.filmCache;
            if (allListsScanned) {
                List cachedResults;
                // filmCache is a plain HashMap, so both reads and writes lock on the map itself.
                synchronized (localSearchCache) {
                    cachedResults = (List) localSearchCache.get(this.cacheKey);
                }
                if (cachedResults != null) {
                    // The cached list is delivered as is, without ranking it again.
                    this.resultFuture.complete(cachedResults);
                    this.optimizer.postResults(this.requestId, cachedResults, this.page, this.pageSize, this.showAdultContent);
                    return;
                }
            }
            int remaining = this.pageSize;
            boolean mightFillPage = true;
            // Take one hit per playlist in turn until the page is full or no playlist yields more
            while ((toSkip > 0 || remaining > 0) && mightFillPage && this.optimizer.isCurrent(this.requestId)) {
                Iterator resultIterators = iterators.iterator();
                mightFillPage = false;
                while (resultIterators.hasNext()) {
                    SearchResultIterator resultIterator = (SearchResultIterator) resultIterators.next();
                    if (!this.optimizer.isCurrent(this.requestId) || remaining <= 0) {
                        break;
                    }
                    SearchHit pageHit = resultIterator.next();
                    if (pageHit != null) {
                        if (toSkip > 0) {
                            toSkip--;
                        } else {
                            resultsList.add(pageHit);
                            // Once the page is full, the inner loop breaks. The outer condition
                            // then fails, because toSkip is already 0 and remaining is 0.
                            if (--remaining <= 0) {
                                mightFillPage = true;
                                break;
                            }
                        }
                        // Skipped hits count as progress too, so the loop keeps going until the
                        // skip count is used up.
                        mightFillPage = true;
                    }
                }
            }
            // The loop may have ended because the request went stale, so staleness is checked
            // again before publishing.
            if (!this.optimizer.isCurrent(this.requestId)) {
                this.resultFuture.completeExceptionally(new CancellationException("Recherche annul\u00e9e"));
                return;
            }
            // Ranking only reorders the hits of this page. The round-robin order decides which
            // hits make it onto the page.
            List rankedResults = SearchOptimizer.rankResults(resultsList, this.sources, this.sortOrder);
            // The cache is written only for unrestricted requests that are still current, the same
            // condition used when reading it.
            if (allListsScanned && this.optimizer.isCurrent(this.requestId)) {
                synchronized (localSearchCache) {
                    localSearchCache.put(this.cacheKey, rankedResults);
                }
            }
            this.resultFuture.complete(rankedResults);
            this.optimizer.postResults(this.requestId, rankedResults, this.page, this.pageSize, this.showAdultContent);
        } catch (Exception e) {
            // Cancellation is expected when a request is superseded, so it is not logged as an
            // error.
            if (!(e instanceof CancellationException)) {
                Log.e("SearchOptimizer", "Erreur lors de la recherche multi-playlist", e);
            }
            // The future may already be complete if the exception came from postResults after
            // complete.
            if (!this.resultFuture.isDone()) {
                this.resultFuture.completeExceptionally(e);
            }
            // The exception is posted to mainHandler only when a listener is registered and this
            // request is still the current one.
            if (this.optimizer.listener != null && this.optimizer.isCurrent(this.requestId)) {
                this.optimizer.mainHandler.post(new androidx.media3.exoplayer.audio.c_2(
                        this.optimizer,
                        this.requestId,
                        e
                ));
            }
        } finally {
            requestIdHolder.remove();
        }
    }
}
