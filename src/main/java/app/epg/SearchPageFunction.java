/*
 * Handles one fetched page of an actor search and decides whether to fetch another. A page from a
 * superseded request is ignored, and the list gathered so far is returned unchanged. Otherwise
 * each actor on the page is added unless its id is already in the activity's seen set, and the
 * activity's paging counters move on. Then the function either completes with the gathered list or
 * returns loadSearchPage's future for the next page, so paging continues in a chain until a stop
 * rule fires. The accumulated list is shared along the chain and filled in place.
 */
package app.epg;

import android.util.Log;

import app.api.ActorResult;
import app.content.ActorSearchResult;
import com.albevo.wave_iptv.GlobalSearchActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

public final class SearchPageFunction implements Function {
    public final GlobalSearchActivity activity;
    public final long requestId;
    public final ArrayList accumulated;
    /**
     * Counts the pages handled earlier in this chain, and sizeMultiplier caps that count.
     */
    public final int scannedPages;
    public final int page;
    public final int sizeMultiplier;
    public final int targetResults;
    public final long searchKey;
    public final List filters;
    public final String query;

    public SearchPageFunction(GlobalSearchActivity activity, long requestId, ArrayList accumulated, int scannedPages, int page, int sizeMultiplier, int targetResults, long searchKey, List filters, String query) {
        this.activity = activity;
        this.requestId = requestId;
        this.accumulated = accumulated;
        this.scannedPages = scannedPages;
        this.page = page;
        this.sizeMultiplier = sizeMultiplier;
        this.targetResults = targetResults;
        this.searchKey = searchKey;
        this.filters = filters;
        this.query = query;
    }

    @Override
    public final Object apply(Object obj) {
        ActorSearchResult pageResult = (ActorSearchResult) obj;
        int stateIdle = GlobalSearchActivity.STATE_IDLE;
        GlobalSearchActivity activity = this.activity;
        long requestId = this.requestId;
        boolean isLatest = activity.isLatestRequest(requestId);
        ArrayList accumulated = this.accumulated;

        CompletableFuture future;
        // A newer search has started since this page was requested, so nothing is added and no
        // counter changes.
        if (!isLatest) {
            future = CompletableFuture.completedFuture(accumulated);
        } else {
            boolean hasMorePages = false;
            int addedCount = 0;
            if (pageResult != null) {
                // A page without a positive resolved number counts as the activity's current page,
                // and the next page is the resolved one plus one.
                int resolvedPage = pageResult.resolvedPage > 0 ?
                        pageResult.resolvedPage :
                        activity.currentPage;
                // A totalPages of 0 or less keeps the previous maximum.
                if (pageResult.totalPages > 0) this.activity.maxPages = pageResult.totalPages;
                this.activity.currentPage = resolvedPage + 1;
                List<ActorResult> results = (List<ActorResult>) pageResult.results;
                if (results != null) {
                    for (ActorResult result : results) {
                        if (result == null) continue;
                        String key = String.valueOf(result.id);
                        // add returns false for an id already in seenItemIds, so an actor that
                        // repeats on a later page is skipped.
                        boolean added = this.activity.seenItemIds.add(key);
                        if (added) {
                            accumulated.add(GlobalSearchActivity.toActorEntry(result));
                            addedCount++;
                        }
                    }
                }
            }
            int maxPages = this.activity.maxPages;
            // Example: resolved page 2 with totalPages 5 leaves currentPage at 3, which is within
            // 5, so more pages remain. If no positive total has ever been recorded, no more pages
            // remain.
            if (maxPages > 0 && this.activity.currentPage <= maxPages) hasMorePages = true;
            int nextScanned = this.scannedPages + 1;
            int currentPage = this.page;
            int accumulatedSize = accumulated.size();
            int currentPageIndex = this.activity.currentPage;
            int maxPages2 = this.activity.maxPages;
            StringBuilder sb = new StringBuilder();
            sb.append("Actor search page processed requestId=");
            sb.append(requestId);
            sb.append(" page=");
            sb.append(currentPage);
            sb.append(" added=");
            sb.append(addedCount);
            sb.append(" accumulated=");
            sb.append(accumulatedSize);
            sb.append(" scannedPages=");
            sb.append(nextScanned);
            sb.append(" scanLimit=");
            sb.append(this.sizeMultiplier);
            sb.append(" targetResults=");
            sb.append(this.targetResults);
            sb.append(" nextPage=");
            sb.append(currentPageIndex);
            sb.append(" totalPages=");
            sb.append(maxPages2);
            sb.append(" hasMorePages=");
            sb.append(hasMorePages);
            String message = sb.toString();
            Log.d("GlobalSearchActivity", message);
            // Paging stops when the target is reached, when no pages remain, or when the scan
            // limit is hit. Example: target 20, limit 3 and two pages already scanned give
            // nextScanned 3, which stops even with fewer than 20 results. A target or limit of 0
            // or less disables that rule.
            if ((this.targetResults > 0 && accumulated.size() >= this.targetResults) || !hasMorePages || (this.sizeMultiplier > 0 && nextScanned >= this.sizeMultiplier)) {
                future = CompletableFuture.completedFuture(accumulated);
            } else {
                // The next call carries the same list and the increased scan count.
                future = this.activity.loadSearchPage(requestId, this.searchKey, this.filters, this.query, accumulated, nextScanned, this.sizeMultiplier, this.targetResults);
            }
        }
        return future;
    }
}
